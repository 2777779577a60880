package com.solvavo.rs;

import android.renderscript.Allocation;
import android.renderscript.Float4;
import android.renderscript.RenderScript;

/**
 * Color clamp kernel of the image filters: each channel of an RGBA (U8_4) allocation, as 0..1, is
 * clamped between the channel's minimum and maximum (x red, y green, z blue, w alpha).
 */
public class ScriptC_ColorClamp {

	private Float4 minVector = new Float4(0f, 0f, 0f, 0f);
	private Float4 maxVector = new Float4(1f, 1f, 1f, 1f);

	public ScriptC_ColorClamp(RenderScript rs) {
	}

	public void set_minVector(Float4 minVector) {
		this.minVector = minVector;
	}

	public void set_maxVector(Float4 maxVector) {
		this.maxVector = maxVector;
	}

	public void forEach_root(Allocation in, Allocation out) {
		float[] min = {minVector.x, minVector.y, minVector.z, minVector.w};
		float[] max = {maxVector.x, maxVector.y, maxVector.z, maxVector.w};
		byte[] pixels = new byte[in.getBytesSize()];
		in.copyTo(pixels);
		for (int i = 0; i < pixels.length; i += 4) {
			for (int c = 0; c < 4; c++) {
				float value = Math.max(min[c], Math.min(max[c], (pixels[i + c] & 0xFF) / 255f));
				pixels[i + c] = (byte) Math.round(value * 255f);
			}
		}
		out.copyFrom(pixels);
	}

	public void destroy() {
	}
}
