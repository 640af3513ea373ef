/*
 * Holds the colour strings of one skin, one field per named colour, each null until its setter
 * runs. Nothing here parses or checks the strings; that is left to whoever reads them. Being
 * Serializable, the whole set can be written with Java serialization together with its skin.
 */
package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;

/**
 * The named colours of a skin ("#AARRGGBB"), as stored under "colors" in its info.json.
 * SkinManager.getColor reads them by these names.
 */
public class ColorsBean implements Serializable {
    /**
     * Field names are the colour names the rest of the keyboard asks for, such as
     * color_candidates_text in FontHelperView.render, so renaming one means changing every lookup
     * of that name.
     */
    private String color_key_text;
    private String color_key_small_text;
    /**
     * The colour FontHelperView draws its style rows in.
     */
    private String color_candidates_text;
    private String color_left_text;
    private String color_candidates_popup_text;
    private String color_preview_text;
    private String color_mini_setting_text;
    private String color_mini_icon_tint;
    private String color_func_key_text;
    private String color_symbol_view;
    private String color_number_view;
    /**
     * The font helper group: title, selected, content, disabled and divider colours.
     */
    private String color_font_help_title;
    private String color_font_help_select;
    private String color_font_help_content;
    private String color_font_help_disable;
    private String color_font_help_divider;
    private String color_tool_bar_tint;
    private String color_tool_bar_tint_press;
    /**
     * The three float colours belong together: text, border and background of the floating
     * keyboard, judging by the names.
     */
    private String color_float_color;
    private String color_float_board;
    private String color_float_bkg;

    /**
     * Key text is the only colour with a getter here; the others can only be set through this
     * class.
     */
    public void setColor_key_text(String v) { color_key_text = v; }
    public String getColor_key_text() { return color_key_text; }
    public void setColor_key_small_text(String v) { color_key_small_text = v; }
    public void setColor_candidates_text(String v) { color_candidates_text = v; }
    public void setColor_left_text(String v) { color_left_text = v; }
    public void setColor_candidates_popup_text(String v) { color_candidates_popup_text = v; }
    public void setColor_preview_text(String v) { color_preview_text = v; }
    public void setColor_mini_setting_text(String v) { color_mini_setting_text = v; }
    public void setColor_mini_icon_tint(String v) { color_mini_icon_tint = v; }
    public void setColor_func_key_text(String v) { color_func_key_text = v; }
    public void setColor_symbol_view(String v) { color_symbol_view = v; }
    public void setColor_number_view(String v) { color_number_view = v; }
    public void setColor_font_help_title(String v) { color_font_help_title = v; }
    public void setColor_font_help_select(String v) { color_font_help_select = v; }
    public void setColor_font_help_content(String v) { color_font_help_content = v; }
    public void setColor_font_help_disable(String v) { color_font_help_disable = v; }
    public void setColor_font_help_divider(String v) { color_font_help_divider = v; }
    public void setColor_tool_bar_tint(String v) { color_tool_bar_tint = v; }
    public void setColor_tool_bar_tint_press(String v) { color_tool_bar_tint_press = v; }
    public void setColor_float_color(String v) { color_float_color = v; }
    public void setColor_float_board(String v) { color_float_board = v; }
    public void setColor_float_bkg(String v) { color_float_bkg = v; }
}
