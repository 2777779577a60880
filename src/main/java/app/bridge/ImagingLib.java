/*
 * Routes image API names from the script engine to helpers that create images, build them from
 * widget snapshots, split them into tiles, crop them by rectangles, or search the gallery. execute
 * interns the name so == matches the literals, logs entry, and wraps any non-null helper result in
 * a one-element array. The creation helpers check the first argument, then build the image through
 * KonyJSVM.createJSObject. The cropping helpers cast their arguments directly and collect the
 * KonyImage pieces into the list part of a LuaTable.
 */
package app.bridge;

import android.graphics.Rect;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public class ImagingLib extends JSLibrary {
    @Override
    public String getNameSpace() {
        // Namespace under which these image APIs are exposed to scripts.
        return "kony.ui.imagingAPI";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        Object ret = null;
        // Entry is logged at level 1 before dispatch, including for names that match no branch.
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " ENTRY  kony.image." + api);
        String api_name = api.intern();
        if (api_name == "createImage") {
            ret = createImage(params);
        } else if (api_name == "createImageFromSnapShot") {
            ret = createImageFromSnapshot(params);
        } else if (api_name == "cropImageInTiles") {
            ret = cropImageInTiles(params);
        } else if (api_name == "cropImageInTilesForRects") {
            ret = cropImageInTilesForRects(params);
        } else if (api_name == "findImageInGallery") {
            ret = findImageInGallery(params);
        }
        // Unknown names, and cropping that yields no images, leave ret null, so the script
        // receives null rather than an empty array.
        return ret != null ? new Object[] { ret } : null;

    }

    private static LuaTable cropImageInTiles(Object[] params) {

        LuaTable table = null;
        KonyImage croppedImage;
        // params[1] and params[2] arrive as Doubles and are truncated to ints; how they divide the
        // image is decided inside splitTiles.
        KonyImage[] resultImages = KonyImage.splitTiles((KonyImage) params[0], ((Double) params[1]).intValue(),
                ((Double) params[2]).intValue());
        String paramsMessage = String.format("cropImageInTiles  with param { %s ,%s , %s }", KonyImage.class.getSimpleName(), params[1], params[2]);
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", paramsMessage);

        // table stays null when no tiles come back, so callers get null rather than an empty
        // table.
        if (resultImages != null && resultImages.length > 0) {
            // List capacity is preset to the tile count, and tiles are appended in the order
            // splitTiles returned them.
            table = new LuaTable(resultImages.length, 0);
            for (KonyImage konyImage : resultImages) {
                croppedImage = konyImage;
                table.list.add(croppedImage);
            }
        }
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.cropImageInTiles");
        return table;
    }

    private static LuaTable cropImageInTilesForRects(Object[] params) {

        LuaTable table = null;
        KonyImage croppedImage;
        KonyImage imgToBeCropped = (KonyImage) params[0];
        Vector rectsWHImage = ((LuaTable) params[1]).list;
        Vector tempContainer;
        String paramsMessage = String.format("cropImageInTiles  with param { %s ,%s  }", KonyImage.class.getSimpleName(), LuaTable.class.getSimpleName());
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", paramsMessage);

        // Each list entry is a table of four Doubles, read in order as left, top, right and bottom
        // for android.graphics.Rect, e.g. {0, 0, 50, 40} gives a 50 by 40 region at the origin.
        int noOfRects = rectsWHImage.size();
        Rect[] rects = new Rect[noOfRects];
        for (int k = 0; k < noOfRects; k++) {
            tempContainer = ((LuaTable) rectsWHImage.get(k)).list;
            Rect crop = new Rect(((Double) tempContainer.get(0)).intValue(), ((Double) tempContainer.get(1)).intValue(),
                    ((Double) tempContainer.get(2)).intValue(), ((Double) tempContainer.get(3)).intValue());
            rects[k] = crop;
        }

        // One cropped image is expected per rectangle, and the result table keeps the order
        // returned by cropRegions.
        KonyImage[] resultImages = KonyImage.cropRegions(imgToBeCropped, rects);
        if (resultImages != null && resultImages.length > 0) {
            table = new LuaTable(resultImages.length, 0);
            for (KonyImage konyImage : resultImages) {
                croppedImage = konyImage;
                table.list.add(croppedImage);
            }
        }
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.cropImageInTilesForRects");
        return table;
    }

    // Script APIs

    public KonyImage createImage(Object[] params) {
        // A missing or empty argument array raises error 100; a first argument other than raw
        // bytes, a string or an existing image raises 101.
        if (params == null || params.length == 0) {
            KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImage via with invalid no of args");
            throw new LuaError(100, "Error",
                    "Empty parameters passed to kony.image.createImage()");
        }
        Object param = params[0];
        if (!(param instanceof RawBytes || param instanceof String || param instanceof KonyImage)) {
            KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImage via with invalid args");
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }
        // The whole argument array, not only the checked first element, goes to the image
        // constructor.
        KonyImage ret = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", params);
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImage");
        return ret;
    }

    public KonyImage createImageFromSnapshot(Object[] params) {
        if (params == null || params.length == 0) {
            KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImageFromSnapshot via with invalid no of args");
            throw new LuaError(100, "Error",
                    "Empty parameters passed to kony.image.createImageFromSnapshot()");
        }
        Object param = params[0];
        // Snapshots accept only a widget as the first argument, and then use the same image
        // constructor as createImage.
        if (!(param instanceof LuaWidget)) {
            KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImageFromSnapshot via with invalid args");
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
        }
        KonyImage ret = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", params);
        KonyApplication.getInstance().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImageFromSnapshot");
        return ret;

    }

    public Object findImageInGallery(Object[] params) {
        if (params == null || params.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.findImageInGallery()");
        }
        if (!(params[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.findImageInGallery()");
        }
        // The whole table is handed on, and its keys are interpreted by findImageInGallery; unlike
        // the other helpers, this path writes no log lines.
        return KonyImage.findImageInGallery(params[0]);
    }

}
