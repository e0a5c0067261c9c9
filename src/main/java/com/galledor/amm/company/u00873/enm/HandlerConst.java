/*
 * Message codes with no values. Senders pass ordinal() as a Message's what field and the handler
 * turns it back by indexing an array, so inserting or reordering constants changes every code and
 * both sides must agree on the order.
 */
package com.galledor.amm.company.u00873.enm;

public enum HandlerConst 
{
	no_skin_file,
	normal,
	press,
	btn_zoom_visible,
	setup_start,
	setup_end,
	anim_down_start,
	anim_down_end,
	anim_setup_start,
	anim_setup_end,
	back,
	main_init,
	menu_customer_center,
	menu_setting,
	menu_info,
	menu_notice,
	menu_content,
	menu_qna,
	menu_news_event,
	menu_storage,
	sns_view,
	sns_show,
	sns_hide,
	show_address,
	show,
	hide,
	qna_regist,
	qna_0,
	qna_1,
	qna_send,
	storage_0,
	storage_1,
	check_last_modified_article,
	go_main,
	go_qna,
	go_chat,
	go_account_info,
	go_setting,
	go_bbs_detail,
	go_content_detail,
	replace_to_login,
	replace_to_logout,
	replace_to_signup,
	replace_to_chagepasswd,
	replace_to_findpasswd
}
