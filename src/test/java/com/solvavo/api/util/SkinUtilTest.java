package com.solvavo.api.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.solvavo.api.ui.KonySkin;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Skin properties that a script sets on a skin of the current theme. */
@RunWith(RobolectricTestRunner.class)
public class SkinUtilTest {

	@Test
	public void opaqueWhiteIsAppliedAsABackgroundColor() {
		KonySkin skin = new KonySkin();
		LuaTable background = new LuaTable();
		background.setTable("backgroundType", (double) SkinUtil.BACKGROUND_TYPE_ONE_COLOR);
		background.setTable("backgroundColor", "ffffff00");
		LuaTable properties = new LuaTable();
		properties.setTable("background", background);

		Themes.setSkinPropertiesOfCurrentTheme(skin, properties);

		assertEquals(Color.WHITE, skin.getBackgroundColor());
	}
}
