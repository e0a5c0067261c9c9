/*
 * Maps each constant to a PNG file name, and every value is the constant's own identifier followed
 * by .png, so main_icon_new_l gives main_icon_new_l.png. Most images come in normal and press
 * pairs. icon_qna, main_icon_new_l, main_icon_new_r, set_banner_bg and set_pattern_bg stand alone,
 * and set_push_on and set_push_off form an on and off pair. toString returns the file name, so
 * concatenating a constant with a folder path yields a file path.
 */
package com.galledor.amm.company.u00873.enm;

public enum FileName 
{
	icon_qna								("icon_qna.png"),
	main_icon_new_l							("main_icon_new_l.png"),
	main_icon_new_r							("main_icon_new_r.png"),
	/**
	 * Button 1 has a plain pair and a politician pair. Nothing here decides which pair is used;
	 * that is left to callers.
	 */
	main_menu_button_1_normal				("main_menu_button_1_normal.png"),
	main_menu_button_1_press				("main_menu_button_1_press.png"),
	main_menu_button_1_politician_normal	("main_menu_button_1_politician_normal.png"),
	main_menu_button_1_politician_press		("main_menu_button_1_politician_press.png"),
	
	main_menu_button_2_normal				("main_menu_button_2_normal.png"),
	main_menu_button_2_press				("main_menu_button_2_press.png"),
	
	/**
	 * Button 3 has the widest set: the plain pair main_menu_button_3_normal and
	 * main_menu_button_3_press, plus twelve more pairs for business, event, lecture, medical,
	 * menu, product, room, service, society, welfare, worship and politician.
	 */
	main_menu_button_3_business_normal		("main_menu_button_3_business_normal.png"),
	main_menu_button_3_business_press		("main_menu_button_3_business_press.png"),
	main_menu_button_3_event_normal			("main_menu_button_3_event_normal.png"),
	main_menu_button_3_event_press			("main_menu_button_3_event_press.png"),
	main_menu_button_3_lecture_normal		("main_menu_button_3_lecture_normal.png"),
	main_menu_button_3_lecture_press		("main_menu_button_3_lecture_press.png"),
	main_menu_button_3_medical_normal		("main_menu_button_3_medical_normal.png"),
	main_menu_button_3_medical_press		("main_menu_button_3_medical_press.png"),
	main_menu_button_3_menu_normal			("main_menu_button_3_menu_normal.png"),
	main_menu_button_3_menu_press			("main_menu_button_3_menu_press.png"),
	main_menu_button_3_normal				("main_menu_button_3_normal.png"),
	main_menu_button_3_press				("main_menu_button_3_press.png"),
	main_menu_button_3_product_normal		("main_menu_button_3_product_normal.png"),
	main_menu_button_3_product_press		("main_menu_button_3_product_press.png"),
	main_menu_button_3_room_normal			("main_menu_button_3_room_normal.png"),
	main_menu_button_3_room_press			("main_menu_button_3_room_press.png"),
	main_menu_button_3_service_normal		("main_menu_button_3_service_normal.png"),
	main_menu_button_3_service_press		("main_menu_button_3_service_press.png"),
	main_menu_button_3_society_normal		("main_menu_button_3_society_normal.png"),
	main_menu_button_3_society_press		("main_menu_button_3_society_press.png"),
	main_menu_button_3_welfare_normal		("main_menu_button_3_welfare_normal.png"),
	main_menu_button_3_welfare_press		("main_menu_button_3_welfare_press.png"),
	main_menu_button_3_worship_normal		("main_menu_button_3_worship_normal.png"),
	main_menu_button_3_worship_press		("main_menu_button_3_worship_press.png"),
	main_menu_button_3_politician_normal	("main_menu_button_3_politician_normal.png"),
	main_menu_button_3_politician_press		("main_menu_button_3_politician_press.png"),
	
	/**
	 * Like button 2, buttons 4 to 7 have only the plain normal and press pair.
	 */
	main_menu_button_4_normal				("main_menu_button_4_normal.png"),
	main_menu_button_4_press				("main_menu_button_4_press.png"),
	main_menu_button_5_normal				("main_menu_button_5_normal.png"),
	main_menu_button_5_press				("main_menu_button_5_press.png"),
	main_menu_button_6_normal				("main_menu_button_6_normal.png"),
	main_menu_button_6_press				("main_menu_button_6_press.png"),
	main_menu_button_7_normal				("main_menu_button_7_normal.png"),
	main_menu_button_7_press				("main_menu_button_7_press.png"),
	
	/**
	 * The main_navbar images are call, qna and setting, each as a normal and press pair.
	 */
	main_navbar_button_call_normal			("main_navbar_button_call_normal.png"),
	main_navbar_button_call_press			("main_navbar_button_call_press.png"),
	main_navbar_button_qna_normal			("main_navbar_button_qna_normal.png"),
	main_navbar_button_qna_press			("main_navbar_button_qna_press.png"),
	main_navbar_button_setting_normal		("main_navbar_button_setting_normal.png"),
	main_navbar_button_setting_press		("main_navbar_button_setting_press.png"),

	/**
	 * The set_ group mixes the single backgrounds set_banner_bg and set_pattern_bg, call and email
	 * banner button pairs, and the set_push_on and set_push_off pair, which is named on and off
	 * rather than normal and press.
	 */
	set_banner_bg							("set_banner_bg.png"),
	set_banner_btn_call_normal				("set_banner_btn_call_normal.png"),
	set_banner_btn_call_press				("set_banner_btn_call_press.png"),
	set_banner_btn_email_normal				("set_banner_btn_email_normal.png"),
	set_banner_btn_email_press				("set_banner_btn_email_press.png"),
	set_pattern_bg							("set_pattern_bg.png"),	
	set_push_off							("set_push_off.png"),
	set_push_on								("set_push_on.png"),
	sub_btn_delete_normal					("sub_btn_delete_normal.png"),
	sub_btn_delete_press					("sub_btn_delete_press.png"),
	/**
	 * The sub_navbar buttons are back, edit, finish, home, qnasend and write, each as a normal and
	 * press pair.
	 */
	sub_navbar_button_back_normal			("sub_navbar_button_back_normal.png"),
	sub_navbar_button_back_press			("sub_navbar_button_back_press.png"),
	sub_navbar_button_edit_normal			("sub_navbar_button_edit_normal.png"),
	sub_navbar_button_edit_press			("sub_navbar_button_edit_press.png"),
	sub_navbar_button_finish_normal			("sub_navbar_button_finish_normal.png"),
	sub_navbar_button_finish_press			("sub_navbar_button_finish_press.png"),
	sub_navbar_button_home_normal			("sub_navbar_button_home_normal.png"),
	sub_navbar_button_home_press			("sub_navbar_button_home_press.png"),
	sub_navbar_button_qnasend_normal		("sub_navbar_button_qnasend_normal.png"),
	sub_navbar_button_qnasend_press			("sub_navbar_button_qnasend_press.png"),
	sub_navbar_button_write_normal			("sub_navbar_button_write_normal.png"),
	sub_navbar_button_write_press			("sub_navbar_button_write_press.png");

	
	
	
	
	
	
	
	
	
	/**
	 * Holds the file name and is separate from Enum.name(), which still returns the identifier
	 * without .png.
	 */
	private final String name;       
	
	FileName(String s) {
	    name = s;
	}

	/**
	 * Compares against the file name, so equalsName("icon_qna.png") is true and
	 * equalsName("icon_qna") is false; null gives false instead of throwing.
	 */
	public boolean equalsName(String otherName){
	    return (otherName == null)? false:name.equals(otherName);
	}

	/**
	 * Returns the file name, not the identifier. valueOf still expects the identifier, so
	 * valueOf("icon_qna.png") throws IllegalArgumentException.
	 */
	public String toString(){
	   return name;
	}
}
