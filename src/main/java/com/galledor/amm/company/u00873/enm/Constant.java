/*
 * Maps each constant to a string, returned by toString, that callers use as preference keys, file
 * paths, URLs, content type names or a package name. The path constants build on one another.
 * amm_dir sits under the external storage directory, project_dir appends U.makeUID(C.APP_IDX) to
 * it, and the zip, drawable and unzip paths hang off project_dir.
 */
package com.galledor.amm.company.u00873.enm;

import android.os.Environment;

import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;

import java.io.File;

public enum Constant 
{
	app_tag								("APP-TAG"),
	log_tag								("1"),
	
	zip_url								(C.HOST + "/attach_file/skin/"),
	amm_dir								(Environment.getExternalStorageDirectory().getPath() + File.separator + "amm"),
	/**
	 * Concatenating amm_dir calls its toString. This works because enum constants are built in
	 * declaration order, so each path may only use constants declared above it.
	 */
	project_dir							(amm_dir + File.separator + U.makeUID(C.APP_IDX)),
	downloaded_zip_dir					(project_dir.toString() + File.separator + "temp.zip"),
	drawable_hdpi						(project_dir.toString() + File.separator + "drawable-hdpi"),
	/**
	 * Holds the same path string as drawable_hdpi, so both constants name one folder.
	 */
	unzip_dir							(drawable_hdpi.toString()),
	
	pref_skin_uid						("pref.skin.uid"),
	pref_skin_name						("pref.sin.name"),
	pref_skin_prefix					("pref.sin.prefix"),
	pref_skin_version					("pref.skin.version"),
	pref_manifest_version_code			("pref.manifest.version.code"),
	pref_personal_info_agree			("pref.personal.info.agree"),
	outstate_hashmap_filename			("outstate.hashmap.filename"),
	remote_personal_info_text_url		(C.HOST + "/template/app_policy.txt"),
	content_type_product				("product"),
	content_type_notice					("notice"),
	content_type_news					("news"),
	content_type_profile				("profile"),
	login_target_place					("login.target.place"),
	login_id							("login.id"),
	login_name							("login.name"),
	is_login_success					("is.login.success"),
	pref_chat_last_nowdate				("pref.chat.last.nowdate"),
	chat_nickname						("chat.nickname"),
	dialog_message						("dialog.message"),
	appworld_package					("com.galledor.amm.company.appworld"),
	appworld_info_url					("http://www.vendor-site.example/appworld.php"),
	
	finish								("finish");
	
	
	
	
	
	
	
	
	private final String name;       
	
	Constant(String s) {
	    name = s;
	}

	/**
	 * Compares against the stored string, not the constant's identifier, and returns false for
	 * null instead of throwing.
	 */
	public boolean equalsName(String otherName){
	    return (otherName == null)? false:name.equals(otherName);
	}

	public String toString(){
	   return name;
	}
}
