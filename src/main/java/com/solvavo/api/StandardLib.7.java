package com.solvavo.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.MediaUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class StandardLib extends JSLibrary {

    private static final int IMAGE_MAX_COMPRESSION_LEVEL = 100;
	private Object[] compressImage(final Object[] args) {
		Bitmap bitmap = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		int bloblength;
		byte[] blob;
		int offset = 0, numOfBytesRead = 0, imageFormat = 3;
		boolean isCompressed;
		Bitmap.CompressFormat convertFormat = Bitmap.CompressFormat.JPEG;

		Object[] imageBinaryArray = new Object[1];
		if (args == null || args.length != 5 || args[0] == LuaNil.nil || args[0] == null) {
			return null;
		}

        if ( args[2] != LuaNil.nil && args[2] != null) {
            imageFormat = (int) ((Double) args[2]).intValue();
            if (imageFormat == 2){
                convertFormat = Bitmap.CompressFormat.JPEG;
            } else if (imageFormat == 1) {
                convertFormat = Bitmap.CompressFormat.PNG;
            }
        }
        // compressionLevel specifies compression level of the Image
        int compressionLevel = IMAGE_MAX_COMPRESSION_LEVEL;
        if (args[3] != LuaNil.nil && args[3] != null) {
            compressionLevel = IMAGE_MAX_COMPRESSION_LEVEL - (int) ((Double) args[3]).intValue();
        }

        // scaleQuality specifies the scale level for the Image
        int scaleQualiity = 100;
        if (args[4] != LuaNil.nil && args[4] != null) {
            scaleQualiity = (int) ((Double) args[4]).intValue();
            if (scaleQualiity <= 0) {
                scaleQualiity = 1;
            } else if (scaleQualiity > 100) {
                scaleQualiity = 100;
            }
        }

        // options object sets the scale level of the Image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = (100 / scaleQualiity);

        //checks for the Image type.
        RawBytes rawBytes = (RawBytes) args[0];
        switch (rawBytes.getContentType()) {

            case 1003: {

                Uri data = (Uri) rawBytes.getData();
                InputStream imageInput = null;
                bitmap = null;
                // selects the message logged if closing the stream fails, by how reading ended
                int closeFailureCase = 0;
                try {
                    imageInput =(InputStream) KonyMain.getAppContext().getContentResolver().openInputStream(data);
                    bitmap = BitmapFactory.decodeStream(imageInput, null, options);
                    if (null == bitmap) {
                        KonyApplication.getKonyLoggerInstance().log(0,
                                StringDecoder.decodeWithThreeKeys("",
                                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b22),
                                        (char) (XorKeyProviderC.getKey() ^ 0x3fb23253),
                                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b29)),
                                StringDecoder.decodeWithThreeKeys("",
                                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4d0),
                                        (char) (XorKeyProviderD.getKey() ^ 0xb718d4ae),
                                        (char) (XorKeyProviderB.getKey() ^ 0xa086883b)));
                        closeFailureCase = 1;
                    } else {
                        bitmap = MediaUtil.rotateImageBitmap(data, bitmap);
                        closeFailureCase = 2;
                    }
                } catch (FileNotFoundException e) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyProviderB.getKey() ^ 0xa0868850),
                                    (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                            "" + e.getMessage());
                    closeFailureCase = 3;
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyProviderA.getKey() ^ 0xaad33b06),
                                    (char) (XorKeyProviderB.getKey() ^ 0xa0868839)),
                            "" + e.getMessage());
                    closeFailureCase = 4;
                } finally {
                    if(imageInput != null) {
                        try {
                            imageInput.close();
                        } catch (IOException e) {
                            String closeFailureTag;
                            switch (closeFailureCase) {
                                case 1:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232cc),
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b28));
                                    break;
                                case 2:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb2327f),
                                            (char) (0xa086883d ^ XorKeyProviderB.getKey()));
                                    break;
                                case 3:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d419),
                                            (char) (0xa086883d ^ XorKeyProviderB.getKey()));
                                    break;
                                case 4:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b82),
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8));
                                    break;
                                default:
                                    closeFailureTag = StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderB.getKey() ^ 0xa08688cb),
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0));
                                    break;
                            }
                            KonyApplication.getKonyLoggerInstance().log(0, closeFailureTag, "" + e.getMessage());
                        }
                    }
                }
                break;
            }

            case 1005: {
                byte[] data = (byte[]) rawBytes.getData();
                bitmap = null;
                if (data != null) {
                    if (data.length > 0) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if (bitmap == null ) {
                            KonyApplication.getKonyLoggerInstance().log(0,
                                    StringDecoder.decodeWithThreeKeys("",
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33ba0),
                                            (char) (XorKeyProviderC.getKey() ^ 0x3fb23213),
                                            (char) (XorKeyProviderB.getKey() ^ 0xa0868838)),
                                    StringDecoder.decodeWithThreeKeys("",
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d41e),
                                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b3b),
                                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)));
                            return null;
                        } else {
                            bitmap = MediaUtil.rotateImageBitmap(data, bitmap);
                        }
                    }
                }
                break;
            }
        }
        if (bitmap != null) {
            try {
                String compressedFileName = StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.getKey() ^ 0xa0868839),
                        (char) (XorKeyProviderD.getKey() ^ 0xb718d48d),
                        (char) (XorKeyProviderA.getKey() ^ 0xaad33b2b));
                fos = KonyMain.getAppContext().openFileOutput(compressedFileName, Context.MODE_PRIVATE);
                isCompressed = bitmap.compress(convertFormat, compressionLevel, fos);
                bitmap.recycle();
                if(isCompressed) {
                    System.gc();
                    File fl = KonyMain.getAppContext().getFilesDir();
                    File file = new File(fl, compressedFileName);
                    bloblength = (int) file.length();
                    blob = new byte[bloblength];
                    fis = new FileInputStream(file);
                    while ((numOfBytesRead = fis.read(blob, offset,(bloblength - offset))) != -1) {
                        if( offset == bloblength) {
                            break;
                        } else {
                            offset+=numOfBytesRead;
                        }
                    }
                    imageBinaryArray[0]=KonyJSVM.createJSObject(StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33bc9),
                            (char) (XorKeyProviderA.getKey() ^ 0xaad33b4e),
                            (char) (XorKeyProviderD.getKey() ^ 0xb718d4a9)), new Object[]{blob});
                    return imageBinaryArray;
                }
            } catch (FileNotFoundException e) {
                KonyApplication.getKonyLoggerInstance().log(0,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderB.getKey() ^ 0xa086880f),
                                (char) (XorKeyProviderB.getKey() ^ 0xa08688db),
                                (char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)),
                        "" + e.getMessage());
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(0,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b59),
                                (char) (XorKeyProviderA.getKey() ^ 0xaad33b77),
                                (char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                        "" + e.getMessage());
            } finally {
                CommonUtil.safeCloseStream(fos);
                CommonUtil.safeCloseStream(fis);
            }
        }
        return null;
    }
}
