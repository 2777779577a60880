/*
 * Describes a linear gradient (colors, their stop positions and a direction) and turns it into an
 * Android LinearGradient sized to a given control. The factories fill in a shader type code and an
 * angle. createShader dispatches on the type code, and the angled path splits again into
 * right-angle and arbitrary-angle cases. The color and position arrays are stored by reference and
 * handed straight to LinearGradient, so they must meet its length rules.
 */
package app.bridge;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientSpec {

	public int[] colors;
	public float[] positions;
	/**
	 * angle holds the input reduced modulo 360 when it is a multiple of 90, otherwise -1.
	 * customAngle holds the reduced input in the other case.
	 */
	public int angle = -1;
	public int customAngle = -1;
	/**
	 * One of the type codes below. createShader returns null for any other value.
	 */
	public int shaderType;

	private static final class GradientSpecConstants{
		private static final int verticalShaderType = 2000;
		private static final int horizontalShaderType = 3000;
		private static final int angledShaderType = 1000;
		private static final int twoColorShaderType = 4000;

		/**
		 * Both stops of twoColor sit at the midpoint, so the first color fills the part before it
		 * and the second the part after, with a hard edge instead of a blend.
		 */
		private static final float two_color_position = 0.5f;
	}

	private GradientSpec(int aShaderType, int aAngle, int[] colors, float[] positions){
		// Only a multiple of 90 is kept as a right angle, anything else is a custom angle.
		this.angle = (aAngle%90 == 0)? (aAngle%360): -1;
		// Worked example: 450 gives 450 % 90 == 0, so angle is 90. 135 gives angle -1 and
		// customAngle 135. The -1 passed by twoColor leaves both at -1, because Java's % keeps the
		// sign.
		if (this.angle == -1){
			customAngle = (aAngle%360);
		}
		this.colors = colors;
		this.positions = positions;
		this.shaderType = aShaderType;
	}

	/**
	 * Angles are degrees measured clockwise from a bottom-to-top gradient, as rightAngleShader
	 * draws them: 0 runs up, 90 left to right, 180 down and 270 right to left.
	 */
	public static GradientSpec linear(int aAngle, int[] colors, float[] positions){
		return new GradientSpec(GradientSpecConstants.angledShaderType, aAngle, colors, positions);
	}

	/**
	 * Builds a vertical spec, so createShader uses verticalShader: the top color lies above the
	 * vertical midpoint and the bottom color below it.
	 */
	public static GradientSpec twoColor(int topColor, int bottomColor){

		return new GradientSpec(GradientSpecConstants.verticalShaderType, -1, new int[]{topColor, bottomColor}, new float[]{GradientSpecConstants.two_color_position, GradientSpecConstants.two_color_position});
	}


	/**
	 * width and height are the control's size, and the gradient line is laid out inside that box.
	 * Returns null for an unknown type, or when the angled path finds neither angle set.
	 */
	public Shader createShader(float width, float height){

		if (shaderType == GradientSpecConstants.twoColorShaderType){
			return this.twoColorShader(width, height);
		}else if (shaderType == GradientSpecConstants.angledShaderType){
			return this.angledShader(width, height);
		}else if (shaderType == GradientSpecConstants.verticalShaderType){
			return this.verticalShader(width, height);
		}else if (shaderType == GradientSpecConstants.horizontalShaderType){
			return this.horizontalShader(width, height);
		}

		return null;

	}


	private Shader horizontalShader(float width, float height){
		return new LinearGradient(0, height/2, width, height/2, colors, positions,
				Shader.TileMode.CLAMP);
	}
	private Shader verticalShader(float width, float height){
		return new LinearGradient(width/2, 0, width/2, height, colors, positions,
				Shader.TileMode.CLAMP);
	}

	/**
	 * Uses only the first two colors and ignores positions, blending evenly from the left edge to
	 * the right edge.
	 */
	private Shader twoColorShader(float width, float height){
		return new LinearGradient(0, height/2, width, height/2, colors[0], colors[1],
				Shader.TileMode.CLAMP);
	}
	/**
	 * A right angle takes priority. A spec with both fields at -1 yields null.
	 */
	private Shader angledShader(float width, float height){
		if (this.angle != -1){
			// multiple of 90 degrees
			return rightAngleShader(width, height);
		}else if (this.customAngle != -1){
			return this.diagonalShader(width, height);
		}
		return null;
	}

	/**
	 * First finds where a line through the center at customAngle meets the box edges. It then
	 * lengthens that line so the corners ahead of and behind it fall exactly on its endpoints,
	 * which means those corners get the last and first colors.
	 */
	private Shader diagonalShader(float controlWidth, float controlHeight){

		// The gradient line runs between two edges of the control. Its distance from the
		// center along an edge is half of the other side times tan(alpha) or tan(90 - alpha).
		int quadrant = (customAngle/90);

		float leftX = 0.0f, leftY = 0.0f, rightX = 0.0f, rightY = 0.0f;
		double square_diagonal_angle = 0.0;
		// Quadrant 0 covers 1 to 89 degrees, 1 covers 91 to 179, 2 covers 181 to 269 and 3 covers
		// 271 to 359. alpha is the angle within the quadrant and beta is its complement.
		double alpha  = customAngle %90;

		double beta = 90 - alpha;

		double theta1 = Math.toRadians(alpha);
		double theta2 =  Math.toRadians(beta);

		float width = controlWidth/2.0f;
		float height = controlHeight/2.0f;

		// Each offset is a half-side times a tangent. For a 100x100 control at 30 degrees, offsetX
		// = 50 * tan 30 ≈ 28.87.
		float offsetX = (float) Math.abs(height*Math.tan(theta1));
		float offsetY = (float) Math.abs(width*Math.tan(theta2));
		float offsetX2 = (float) Math.abs(height*Math.tan(theta2));
		float offsetY2 = (float) Math.abs(width*Math.tan(theta1));

		/* Corner of the control that is projected onto the gradient line */
		float tempX  = 0.0f;
		float tempY = 0.0f;

		switch (quadrant){
			case 0:
			{
				tempX = controlWidth;
				tempY = 0.0f;

				// This is the angle from vertical to the box diagonal. Below it the line crosses
				// the top and bottom edges, above it the side edges, and exactly on it the line
				// runs corner to corner. At 100x100 this gives 45, so 30 degrees yields left
				// (21.13, 100) and right (78.87, 0).
				square_diagonal_angle = Math.toDegrees(Math.atan2(controlWidth,controlHeight));
				if (alpha < square_diagonal_angle){
					leftX = (width-offsetX);
					leftY = controlHeight;
					rightX = (width+offsetX);
					rightY = 0.0f;
				} else if (alpha > square_diagonal_angle){
					leftX = 0.0f;
					leftY = (height+offsetY);
					rightX = controlWidth;
					rightY = (height-offsetY);
				} else {
					leftX = 0.0f;
					leftY = controlHeight;
					rightX = controlWidth;
					rightY = 0.0f;
				}
				break;
			}
			case 1:
			{
				tempX = controlWidth;
				tempY = controlHeight;

				// In odd quadrants alpha is measured from horizontal. The atan2 arguments
				// therefore swap, and offsetY2 and offsetX2 take the roles of offsetX and offsetY.
				square_diagonal_angle =Math.toDegrees(Math.atan2(controlHeight,controlWidth));
				if (alpha < square_diagonal_angle){
					leftX = 0.0f;
					leftY = (height-offsetY2);
					rightX = controlWidth;
					rightY = (height+offsetY2);
				} else if (alpha > square_diagonal_angle){
					leftX = (width-offsetX2);
					leftY = 0.0f;
					rightX = (width+offsetX2);
					rightY = controlHeight;
				} else {
					leftX = 0.0f;
					leftY = 0.0f;
					rightX = controlWidth;
					rightY = controlHeight;
				}
				break;
			}
			case 2:
			{
				// Quadrants 2 and 3 mirror quadrants 0 and 1 through the center, with the left and
				// right ends swapped.
				tempX = 0.0f;
				tempY = controlHeight;

				square_diagonal_angle =Math.toDegrees(Math.atan2(controlWidth,controlHeight));
				if (alpha < square_diagonal_angle) {
					leftX = (width+offsetX);
					leftY = 0.0f;
					rightX = (width-offsetX);
					rightY = controlHeight;
				} else if (alpha > square_diagonal_angle){
					leftX = controlWidth;
					leftY = (height-offsetY);
					rightX = 0.0f;
					rightY = (height+offsetY);
				} else {
					leftX = controlWidth;
					leftY = 0.0f;
					rightX = 0.0f;
					rightY = controlHeight;
				}
				break;
			} // quadrant 2
			case 3:
			{
				tempX = 0.0f;
				tempY = 0.0f;

				square_diagonal_angle = Math.toDegrees(Math.atan2(controlHeight,controlWidth));
				if (alpha < square_diagonal_angle) {
					leftX = controlWidth;
					leftY = (height+offsetY2);
					rightX = 0.0f;
					rightY = (height-offsetY2);
				} else if (alpha > square_diagonal_angle) {
					leftX = (width+offsetX2);
					leftY = controlHeight;
					rightX = (width-offsetX2);
					rightY = 0.0f;
				} else {
					leftX = controlWidth;
					leftY = controlHeight;
					rightX = 0.0f;
					rightY = 0.0f;
				}
				break;
			} // quadrant 3
		}
		// Skipped on the exact diagonal, where the endpoints are already corners.
		if (alpha != square_diagonal_angle){
			// Project the corner onto the gradient line through the end point, move the
			// end point there and shift the start point by the same distance.
			float slope;
			float addPosX = 0.0f;
			float addPosY = 0.0f;


			slope = (rightY-leftY)/(rightX-leftX);

			// Foot of the perpendicular from corner (tempX, tempY) onto the gradient line through
			// the right end. For 100x100 at 30 degrees the slope is about -1.732, and corner (100,
			// 0) projects to about (84.15, -9.15). The deltas are then (5.28, 9.15), and the start
			// moves to about (15.85, 109.15).
			float projX = ((slope * slope) * rightX + tempX + (tempY - rightY)*slope) / (slope*slope + 1.0f);

			float projY = (projX - rightX)*slope + rightY;

			float deltaX,deltaY;

			deltaX = Math.abs(projX - rightX);
			deltaY = Math.abs(projY - rightY);
			rightX = projX;
			rightY = projY;

			// The shift for each quadrant moves the start away from the center by the same amount
			// the end moved, so the line stays centered on the control.
			switch (quadrant){

				case 0:
					addPosX = -deltaX;
					addPosY = deltaY;
					break;
				case 1:
					addPosX = -deltaX;
					addPosY = -deltaY;
					break;
				case 2:
					addPosX = deltaX;
					addPosY = -deltaY;
					break;
				case 3:
					addPosX = deltaX;
					addPosY = deltaY;
					break;
			}

			leftX += addPosX;
			leftY += addPosY;
		}


		Shader linGradient = new LinearGradient(leftX, leftY,
				rightX, rightY, this.colors,
				positions, Shader.TileMode.CLAMP);

		return linGradient;
	}

	/**
	 * angle is already reduced modulo 360. Only 0, 90, 180 and 270 match, so a negative multiple
	 * such as -90 returns null.
	 */
	private Shader rightAngleShader(float width, float height){
		switch (this.angle) {
			case 0:
				return new LinearGradient(width/2, height, width/2, 0,
						colors, positions, Shader.TileMode.CLAMP);
			case 90:
				return new LinearGradient(0, height/2, width, height/2,
						colors, positions, Shader.TileMode.CLAMP);
			case 180:
				return new LinearGradient(width/2, 0, width/2, height,
						colors, positions, Shader.TileMode.CLAMP);
			case 270:
				return new LinearGradient(width, height/2, 0, height/2,
						colors, positions, Shader.TileMode.CLAMP);
		}
		return null;
	}
}
