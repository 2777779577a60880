package com.solvavo.rs;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Brightness kernel of the image filters: each color channel of an RGBA (U8_4) allocation is
 * multiplied by the fraction and clamped to 0..255; alpha is kept.
 */
public class ScriptC_Brightness {

	private float fraction = 1f;

	public ScriptC_Brightness(RenderScript rs) {
	}

	public void set_fraction(float fraction) {
		this.fraction = fraction;
	}

	public void forEach_root(Allocation in, Allocation out) {
		byte[] pixels = new byte[in.getBytesSize()];
		in.copyTo(pixels);
		for (int i = 0; i < pixels.length; i += 4) {
			for (int c = 0; c < 3; c++) {
				pixels[i + c] = (byte) Math.max(0, Math.min(255, Math.round((pixels[i + c] & 0xFF) * fraction)));
			}
		}
		out.copyFrom(pixels);
	}

	public void destroy() {
	}
}
