package com.solvavo.rs;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Box blur kernel of the image filters: run over an index allocation whose cells hold pixel
 * coordinates as (x << 16) | y, each output pixel is the mean of the pixels of pixelAlloc (RGBA,
 * U8_4) within the radius around it, the square cut at the image edges.
 */
public class ScriptC_Convolve {

	private int width;
	private int height;
	private int radius;
	private Allocation pixelAlloc;

	public ScriptC_Convolve(RenderScript rs) {
	}

	public void set_width(int width) {
		this.width = width;
	}

	public void set_height(int height) {
		this.height = height;
	}

	public void set_radius(int radius) {
		this.radius = radius;
	}

	public void set_pixelAlloc(Allocation pixelAlloc) {
		this.pixelAlloc = pixelAlloc;
	}

	public void forEach_root(Allocation index, Allocation out) {
		byte[] pixels = new byte[width * height * 4];
		pixelAlloc.copyTo(pixels);
		int[] coordinates = new int[width * height];
		index.copyTo(coordinates);
		byte[] result = new byte[pixels.length];
		for (int i = 0; i < coordinates.length; i++) {
			int x = coordinates[i] >>> 16;
			int y = coordinates[i] & 0xFFFF;
			int[] sum = new int[4];
			int count = 0;
			for (int dy = Math.max(0, y - radius); dy <= Math.min(height - 1, y + radius); dy++) {
				for (int dx = Math.max(0, x - radius); dx <= Math.min(width - 1, x + radius); dx++) {
					int p = (dy * width + dx) * 4;
					for (int c = 0; c < 4; c++) {
						sum[c] += pixels[p + c] & 0xFF;
					}
					count++;
				}
			}
			for (int c = 0; c < 4; c++) {
				result[(y * width + x) * 4 + c] = (byte) (sum[c] / count);
			}
		}
		out.copyFrom(result);
	}

	public void destroy() {
	}
}
