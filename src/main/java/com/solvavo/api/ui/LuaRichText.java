package com.solvavo.api.ui;

/**
 * Script widget of a rich text (shown by KonyRichText).
 */
public class LuaRichText extends LuaWidget {
}
