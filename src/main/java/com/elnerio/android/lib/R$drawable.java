package com.elnerio.android.lib;

/**
 * The fields are static but not final, so they are not compile-time constants. Callers read the
 * current value at run time rather than inlining it, and any assignment changes it for every
 * reader. The 66 values run consecutively in name order, from 2130837504 to 2130837569.
 */
public final class R$drawable {
    public static int arrow = 2130837504;
    public static int arrow_hover = 2130837505;
    public static int btn_code_lock_default = 2130837506;
    public static int btn_code_lock_touched = 2130837507;
    public static int button_add_disabled = 2130837508;
    public static int button_add_press = 2130837509;
    public static int button_add_up = 2130837510;
    public static int button_more = 2130837511;
    public static int button_more_h = 2130837512;
    public static int camera = 2130837513;
    public static int card_back = 2130837514;
    public static int cards_all = 2130837515;
    public static int cards_americanexpress_l = 2130837516;
    public static int cards_americanexpress_s = 2130837517;
    public static int cards_carrier_billing = 2130837518;
    public static int cards_diners_l = 2130837519;
    public static int cards_diners_s = 2130837520;
    public static int cards_discover_l = 2130837521;
    public static int cards_discover_s = 2130837522;
    public static int cards_jcb_l = 2130837523;
    public static int cards_jcb_s = 2130837524;
    public static int cards_mastercard_l = 2130837525;
    public static int cards_mastercard_s = 2130837526;
    public static int cards_other_l = 2130837527;
    public static int cards_other_s = 2130837528;
    public static int cards_paypal_l = 2130837529;
    public static int cards_paypal_s = 2130837530;
    public static int cards_qiwi_l = 2130837531;
    public static int cards_qiwi_s = 2130837532;
    public static int cards_visa_l = 2130837533;
    public static int cards_visa_s = 2130837534;
    public static int checkmark = 2130837535;
    public static int close_btn = 2130837536;
    public static int creditcard_logo = 2130837537;
    public static int cvvcards = 2130837538;
    public static int dotted_line = 2130837539;
    public static int error_gray = 2130837540;
    public static int footer = 2130837541;
    public static int footer_lock = 2130837542;
    public static int footer_payoneer = 2130837543;
    public static int footer_tapp = 2130837544;
    public static int graypushpin = 2130837545;
    public static int indicator_code_lock_drag_direction_green_up = 2130837546;
    public static int indicator_code_lock_drag_direction_red_up = 2130837547;
    public static int indicator_code_lock_point_area_default = 2130837548;
    public static int indicator_code_lock_point_area_green = 2130837549;
    public static int indicator_code_lock_point_area_red = 2130837550;
    public static int info = 2130837551;
    public static int info_pressed = 2130837552;
    public static int klarna_invoice = 2130837553;
    public static int klarna_logo = 2130837554;
    public static int list_arrow = 2130837555;
    public static int logo_big = 2130837556;
    public static int logo_small = 2130837557;
    public static int operator = 2130837558;
    public static int padlock_icon_small = 2130837559;
    public static int paypal = 2130837560;
    public static int qiwi_logo_s = 2130837561;
    public static int sandbox = 2130837562;
    public static int seal = 2130837563;
    public static int security_button_press = 2130837564;
    public static int security_button_up = 2130837565;
    public static int sms = 2130837566;
    public static int zooz_androidtapp_logo = 2130837567;
    public static int zooz_icon = 2130837568;
    /**
     * Highest drawable value. The string values start above it, at 2130903040, so no string field
     * shares a value with a drawable field.
     */
    public static int zooz_payoneer_logo = 2130837569;
}
