/*
 * Converts the metadata of an androidx ExifInterface into a LuaTable for script code: a location
 * subtable, the capture date as text and as epoch milliseconds, the EXIF version, and integer
 * width, height and orientation. A null interface gives a null result.
 */
package app.bridge;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifUtil {
	/**
	 * Paired by index with exifTagNames in the loop at the end, so both arrays must keep the same
	 * length and order.
	 */
	public final static String attributeNames[] = { "width", "height", "orientation" };
	public final static String exifTagNames[] = { ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_ORIENTATION };

	public static LuaTable buildExifTable (ExifInterface exifInf) {

		if (exifInf == null) {
			return null;
		}

		LuaTable exifTbl = new LuaTable();
		LuaTable locTbl = new LuaTable(0, 2);

		double[] latlng = exifInf.getLatLong();

		if(latlng != null){
			locTbl.setTable("latitude", latlng[0]);
			locTbl.setTable("longitude", latlng[1]);
		}else{
			// Without GPS tags both coordinates become empty strings, so the location table holds
			// both keys in either branch.
			locTbl.setTable("latitude", "");
			locTbl.setTable("longitude", "");
		}


		exifTbl.setTable("location", locTbl);

		/*
		 * Image.dateTime Label, Image date and time
		 * Falls back to DateTime when DateTimeOriginal is missing
		 */
		String atbVal;
		if((atbVal = exifInf.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)) == null)
		{
			atbVal = exifInf.getAttribute(ExifInterface.TAG_DATETIME);
		}

		// If neither date tag exists, concatenation stores the text null here, and the parse block
		// below is skipped, leaving dateTimeInMilliSeconds unset.
		exifTbl.setTable("dateTime", atbVal + "");
		Long timeInMillis  = Long.valueOf(-1l);

		if (!TextUtils.isEmpty(atbVal)) {
			// Colon-separated EXIF date layout, parsed in the default time zone; a value that does
			// not parse is logged and stored as an empty string.
			SimpleDateFormat dtp = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			Date dt = null;
			try {
				dt = dtp.parse(atbVal);
			} catch (ParseException e) {
				KonyApplication.getLogger().log(2, "ExifInterfaceUtil",  "date parse exception ::" + e.getMessage()+ "time ::" + atbVal);
			}

			if(dt != null){
				timeInMillis = Long.valueOf(dt.getTime());
				exifTbl.setTable("dateTimeInMilliSeconds", timeInMillis.doubleValue());
			}else{
				exifTbl.setTable("dateTimeInMilliSeconds", "");
			}
		}

		atbVal = exifInf.getAttribute(ExifInterface.TAG_EXIF_VERSION);
		exifTbl.setTable("exifVersion", atbVal + "");

		/*
		 * Image.width Label, image width
		 * Image.height Label, image height
		 */
		for (int i = 0, len = attributeNames.length; i < len; i++ ) {
			// A tag that is missing or unreadable as an integer gives 0.
			int tagID = exifInf.getAttributeInt(exifTagNames[i], 0);
			exifTbl.setTable(attributeNames[i], tagID);
		}

		return exifTbl;
	}
}
