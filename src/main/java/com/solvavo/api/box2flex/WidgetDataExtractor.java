/*
 * Records the on-screen geometry, type and nesting of UI widgets and appends it as XML to a file
 * on external storage. setupWidgetDataRecording chooses a recording mode and, on the main thread,
 * either registers a form post-show callback or adds a record button to the activity's content
 * view. GetRootWidgetData finds or creates a WidgetData record in a static id map, then walks the
 * widget tree to collect positions, sizes, margins, paddings and child records.
 * AppData.writeXmlFile writes only the record at currentWidgetIndex, so GetRootWidgetData must run
 * before Save. That call also sets isWidgetKnown, which makes the writer remove the widget's old
 * entry from the file first.
 */
package com.solvavo.api.box2flex;

import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyButton;
import com.solvavo.api.ui.KonyCheckGroup;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.KonyLine;
import com.solvavo.api.ui.KonyTextView2;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaButton;
import com.solvavo.api.ui.LuaCalendar;
import com.solvavo.api.ui.LuaCheckGroup;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaImage2;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.api.ui.LuaRichText;
import com.solvavo.api.ui.LuaTabWidget;
import com.solvavo.api.ui.LuaTextArea2;
import com.solvavo.api.ui.LuaTextField2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUI2;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the recording settings and the state shared between a root lookup and the following file
 * write: the current index, id and known flag, and the lazily created AppData.
 */
public class WidgetDataExtractor {
    static {
        // Loads a runtime support class when it is present
        try {
            // Both NoClassDefFoundError and ClassNotFoundException are swallowed, so a missing
            // class never stops this class from initialising.
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    /**
     * Stays null until initAppData runs. GetRootWidgetData reads appData.AllWidgets directly, so
     * initAppData must come first, and saveAppData returns false while this is null.
     */
    private  AppData appData = null;
    /**
     * Replaced by setupWidgetDataRecording with a value from 0 to 2.
     * postShowCallback.getDataRecordingMode reads it on every call, so later changes are seen at
     * once.
     */
    private int dataRecordingMode = DATA_RECORDING_MODE_AUTO;
    /**
     * The window's android.R.id.content group. It is set only when setupWidgetDataRecording
     * receives arguments. The record button is added to it, and refreshWidgetData uses it as the
     * parent view when a widget has neither a parent nor a form.
     */
    private ViewGroup contentView = null;
    private Button recordButton = null;
    /**
     * Position in appData.AllWidgets of the record last handled by GetRootWidgetData; writeXmlFile
     * serializes only this entry. It starts at -1, which is not a valid index.
     */
    private int currentWidgetIndex = -1;

    /**
     * True when GetRootWidgetData found an existing record. writeXmlFile then deletes the widget's
     * previous WidgetData element from the file before it appends the new one.
     */
    private boolean isWidgetKnown = false;
    
    private static String TAG = "WidgetDataExtractor";
    /**
     * Recording modes. Auto registers the post-show callback. Manual and both create the record
     * button on the first install. Any mode outside 0 to 2 falls back to auto.
     */
    public static final int DATA_RECORDING_MODE_AUTO = 0;
    public static final int DATA_RECORDING_MODE_MANUAL = 1;
    public static final int DATA_RECORDING_MODE_BOTH = 2;
    private String timestamp = null; // This will be set once and same will be used for entire app run
    /**
     * Static, so every extractor instance shares it. Keys are id strings, and a widget seen again
     * reuses its record, which lets varying sizes and positions build up across recordings.
     */
    private static HashMap<String, WidgetData> widgetDataById = new HashMap<String, WidgetData>();
    /**
     * Compared with each ID attribute in the saved file to find the element that must be replaced.
     */
    private String currentWidgetId;

    /**
     * Dispatches on the clicked view's id. Only 0, the id createRecordButton assigns, leads
     * anywhere; other ids are ignored.
     */
    View.OnClickListener recordClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            switch (v.getId()) {
                case 0 :
                onRecordButtonClicked();
                break;
            }
          }

    };
    
    /**
     * Passed to LuaForm. After a form is shown it calls newFormIsShown, and it reports the current
     * mode on demand.
     */
    LuaForm.onBox2FlexFormPostShowCallback postShowCallback = new LuaForm.onBox2FlexFormPostShowCallback(){

        @Override
        public void box2FlexfrmPostShowCallback() {
            newFormIsShown();
        }

        @Override
        public int getDataRecordingMode() {
            return dataRecordingMode;
        }
    };
    
    /**
     * Runs on the main thread, posted by setupWidgetDataRecording. In auto mode, or once a button
     * exists, it registers the callback. Otherwise it builds the button, which needs contentView
     * to be set.
     */
    private void installRecordingHooks() {
        if(dataRecordingMode == DATA_RECORDING_MODE_AUTO || recordButton != null ) {
            LuaForm.setBox2FlexFormPostShowCallbackListner(postShowCallback);
        } else {
            recordButton = createRecordButton();
        }
    }
    
    /**
     * Creates the AppData only once, so the screen size and app name are read from the activity on
     * the first recording only.
     */
    private void initAppData(){
        if(appData == null) {
            appData = new AppData();
            appData.Initialize();
        }
    }
    
    private void recordAndSave(){
        initAppData();
        
        if (KonyMain.getActContext() != null || KonyMain.getActContext().getCurrentForm() != null) {
            // Records the current form's whole tree with no extra properties. This also sets
            // currentWidgetIndex and isWidgetKnown, which the Save call below depends on.
            GetRootWidgetData(LuaForm.getLuaForm(KonyMain.getActContext().getCurrentFormId()), null);
        }
        
        // The result of Save is dropped here; saveAppData is the method that returns it.
        appData.Save();
    }
    
    /* Called when a new form is shown */
    public void newFormIsShown() {
    }

    /**
     * Builds a centred button and adds it to contentView. The layout params set its size from the
     * display, so the earlier setHeight and setWidth pixel values are not what fixes the final
     * layout size.
     */
    private Button createRecordButton() {
        recordButton = new Button(KonyMain.getActivityContext());
        // Id 0 is the value the click listener's switch tests for.
        recordButton.setId(0);
        recordButton.setText("Record Widget Data");
        recordButton.setHeight(80);
        recordButton.setWidth(140);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: on a 1080 by 1920 display, the height is 1920 / 15 = 128 pixels.
        layoutParams.height = KonyMain.getActContext().getDisplayHeight() / 15;
        // With the same display, the width is 1080 / 5 = 216 pixels.
        layoutParams.width = KonyMain.getActContext().getDisplayWidth() / 5;
        // Centres the button horizontally: 1080 / 2 - 216 / 2 = 540 - 108 = 432 pixels from the
        // left.
        layoutParams.leftMargin = ((KonyMain.getActContext().getDisplayWidth()/2) - (layoutParams.width / 2));
        contentView.addView(recordButton, layoutParams);
        recordButton.setOnClickListener(recordClickListener);
        return recordButton;
    }

    private void onRecordButtonClicked() {
    }

    /**
     * Saves the App Data file
     */
    private boolean saveAppData(){
        // Returns the result of Save, which is true unless an exception escapes writeXmlFile.
        if(appData != null)
            return appData.Save();
        return false;
    }

    /**
     * Entry point for one root widget. A null widget returns without changing any state.
     */
    public void 
    GetRootWidgetData(com.solvavo.api.ui.LuaWidget mActualWidget, HashMap<String, Object> additionalProperties) {
        if(mActualWidget == null) {
            return;
        }
        boolean isNewEntry = true;
        WidgetData widgetData = null;
        
        // Looks the record up by the widget's id value. Keys are stored with toString, so a match
        // needs an id whose equals agrees with its string form.
        if(widgetDataById.get(mActualWidget.getTable("id")) != null) {
            isNewEntry = false;
            widgetData = widgetDataById.get(mActualWidget.getTable("id"));
            // Finds where the existing record sits in AllWidgets so the writer can pick it out by
            // index.
            currentWidgetIndex = appData.AllWidgets.indexOf(widgetData);
        }
        if (isNewEntry) {
            widgetData = new WidgetData();
            widgetData.Initialize(mActualWidget);
            appData.AllWidgets.add(widgetData);
            // New records go both into AllWidgets, the order the writer indexes by, and into the
            // id map used for later lookups.
            widgetDataById.put(mActualWidget.getTable("id").toString(), widgetData);
            currentWidgetIndex = appData.AllWidgets.size() - 1;            
        }
        // Recorded only now, so writeXmlFile knows whether an older entry for this id may already
        // be in the file.
        isWidgetKnown = isNewEntry ? false : true;
        currentWidgetId = (String)mActualWidget.getTable("id");
        // A new widget object with an id already seen, for example a form built again, takes over
        // the old record. Its earlier measurements are kept.
        if(widgetData.mActualWidget != mActualWidget)
            widgetData.mActualWidget = mActualWidget;
        // A depth of -1 makes GetWidgetData recurse through every descendant.
        widgetData.GetWidgetData(-1, additionalProperties);
        
    }

    /**
     * Holds device and app data plus the root records, and writes them out. All sizes are
     * converted to dp before they are serialized.
     */
    public class AppData {
        public String AppName = "";
        public int ScreenHeight = -1;
        public int ScreenWidth = -1;
        public Vector<WidgetData> AllWidgets = new Vector<WidgetData>();
        private final String fileBaseName = "WidgetInfo";

        public AppData() {}

        /**
         * Writes one record as a WidgetData element, then calls itself for its headers, children
         * and footers. XmlSerializer allows attributes only straight after startTag, so every
         * attribute, including those written by writeContentSize and writeLabelAttributes, must be
         * written before the Margin tag. An IOException is printed and leaves the element
         * unfinished.
         */
        private void writeWidgetData(WidgetData widgetData, XmlSerializer serializer) {
            try {
                serializer.startTag(null, "WidgetData");
                serializer.attribute(null, "Type", widgetData.mType);
                serializer.attribute(null, "ID", widgetData.id);

                // Fields that were never measured still hold -1 and are converted like any other
                // value.
                serializer.attribute(null, "Top", String.valueOf(CommonUtil.pxToDp(widgetData.top)));
                serializer.attribute(null, "Left", String.valueOf(CommonUtil.pxToDp(widgetData.left)));
                serializer.attribute(null, "Height", String.valueOf(CommonUtil.pxToDp(widgetData.height)));
                serializer.attribute(null, "Width", String.valueOf(CommonUtil.pxToDp(widgetData.width)));

                writeContentSize(serializer,widgetData.mActualWidget);

                writeLabelAttributes(serializer,widgetData.mActualWidget);

                int[] xy = new int[2];
                // Fills xy with the view's absolute x and y in pixels, read at write time rather
                // than when the record was made.
                widgetData.mActualWidget.getWidget().getLocationOnScreen(xy);

                Double left = new Double(xy[0]);
                // Removes the status bar so the value is measured from below it. Example: a y of
                // 300 with a 60-pixel status bar gives 240.
                Double top = new Double(xy[1] - KonyMain.statusbarHeight);

                serializer.attribute(null, "LeftFromScreen", String.valueOf(CommonUtil.pxToDp(left.intValue())));
                serializer.attribute(null, "TopFromScreen", String.valueOf(CommonUtil.pxToDp(top.intValue())));

                // A missing margin, as for forms, whose margins refreshWidgetData skips, is
                // written as all zeros and stored back into the record.
                if (widgetData.margin == null) {
                    widgetData.margin = new Rect(0, 0, 0, 0);
                }

                serializer.startTag(null, "Margin");
                writeRect(widgetData.margin, serializer);
                serializer.endTag(null, "Margin");

                if (widgetData.padding == null) {
                    widgetData.padding = new Rect(0, 0, 0, 0);
                }

                serializer.startTag(null, "Padding");
                writeRect(widgetData.padding, serializer);
                serializer.endTag(null, "Padding");

                // Headers, Children and Footers appear only when they are not empty, so a missing
                // element means an empty group.
                if (widgetData.headers.size() > 0) {
                    serializer.startTag(null, "Headers");
                    for (int i = 0; i < widgetData.headers.size(); i++) {
                        writeWidgetData(widgetData.headers.get(i), serializer);
                    }
                    serializer.endTag(null, "Headers");
                }
                if (widgetData.children.size() > 0) {
                    serializer.startTag(null, "Children");
                    for (int i = 0; i < widgetData.children.size(); i++) {
                        writeWidgetData(widgetData.children.get(i), serializer);
                    }
                    serializer.endTag(null, "Children");
                }
                if (widgetData.footers.size() > 0) {
                    serializer.startTag(null, "Footers");
                    for (int i = 0; i < widgetData.footers.size(); i++) {
                        writeWidgetData(widgetData.footers.get(i), serializer);
                    }
                    serializer.endTag(null, "Footers");
                }

                // Unlike the child groups, Properties and the four Varying lists below are written
                // even when empty.
                serializer.startTag(null, "Properties");
                if (widgetData.properties.size() > 0) {
                    for (int i = 0; i < widgetData.properties.size(); i++) {
                        serializer.startTag(null, "Property");
                        serializer.startTag(null, "Key");
                        serializer.text(widgetData.properties.get(i).Key);
                        serializer.endTag(null, "Key");
                        serializer.startTag(null, "Value");
                        // Boolean values get an xsi:type attribute so an XML Schema-aware reader
                        // can type them. The xsi prefix is declared on the AppData root. Every
                        // value is written through toString.
                        if (widgetData.properties.get(i).Value instanceof Boolean) {
                            serializer.attribute(null, "xsi:type", "xsd:boolean");
                        }
                        serializer.text(widgetData.properties.get(i).Value.toString());
                        serializer.endTag(null, "Value");
                        serializer.endTag(null, "Property");
                    }
                }
                serializer.endTag(null, "Properties");

                serializer.startTag(null, "VaryingTops");
                if (widgetData.varyingTops.size() > 0) {
                    for (int i = 0; i < widgetData.varyingTops.size(); i++) {
                        serializer.startTag(null, "double");
                        // Each stored Double is cut to an int before the dp conversion. The same
                        // pattern follows for lefts, heights and widths.
                        serializer.text(String.valueOf(CommonUtil.pxToDp(widgetData.varyingTops.get(i).intValue())));
                        serializer.endTag(null, "double");
                    }
                }
                serializer.endTag(null, "VaryingTops");

                serializer.startTag(null, "VaryingLefts");
                if (widgetData.varyingLefts.size() > 0) {
                    for (int i = 0; i < widgetData.varyingLefts.size(); i++) {
                        serializer.startTag(null, "double");
                        serializer.text(String.valueOf(CommonUtil.pxToDp(widgetData.varyingLefts.get(i).intValue())));
                        serializer.endTag(null, "double");
                    }
                }
                serializer.endTag(null, "VaryingLefts");

                serializer.startTag(null, "VaryingHeights");
                if (widgetData.varyingHeights.size() > 0) {
                    for (int i = 0; i < widgetData.varyingHeights.size(); i++) {
                        serializer.startTag(null, "double");
                        serializer.text(String.valueOf(CommonUtil.pxToDp(widgetData.varyingHeights.get(i).intValue())));
                        serializer.endTag(null, "double");
                    }
                }
                serializer.endTag(null, "VaryingHeights");

                serializer.startTag(null, "VaryingWidths");
                if (widgetData.varyingWidths.size() > 0) {
                    for (int i = 0; i < widgetData.varyingWidths.size(); i++) {
                        serializer.startTag(null, "double");
                        serializer.text(String.valueOf(CommonUtil.pxToDp(widgetData.varyingWidths.get(i).intValue())));
                        serializer.endTag(null, "double");
                    }
                }
                serializer.endTag(null, "VaryingWidths");

                serializer.startTag(null, "VisibilityChanged");
                // True if the widget was ever found invisible while its data was being gathered.
                serializer.text(String.valueOf(widgetData.visibilityChanged));
                serializer.endTag(null, "VisibilityChanged");

                serializer.endTag(null, "WidgetData");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Writes the rectangle's four sides in dp as child elements, in the order left, top,
         * right, bottom.
         */
        private void writeRect(Rect rect, XmlSerializer serializer) {
            try {            
                serializer.startTag(null, "Left");
                serializer.text(String.valueOf(CommonUtil.pxToDp(rect.left)));
                serializer.endTag(null, "Left");            

                serializer.startTag(null, "Top");
                serializer.text(String.valueOf(CommonUtil.pxToDp(rect.top)));
                serializer.endTag(null, "Top");                


                serializer.startTag(null, "Right");
                serializer.text(String.valueOf(CommonUtil.pxToDp(rect.right)));
                serializer.endTag(null, "Right");

                serializer.startTag(null, "Bottom");
                serializer.text(String.valueOf(CommonUtil.pxToDp(rect.bottom)));
                serializer.endTag(null, "Bottom");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         * Adds a numberOfLines attribute for labels only. It must be called while the WidgetData
         * start tag is still open.
         */
        private void writeLabelAttributes(XmlSerializer serializer,
				com.solvavo.api.ui.LuaWidget mActualWidget2) {

			try {

				if (mActualWidget2 instanceof LuaLabel) {

					View mKonyWidget = mActualWidget2.getWidget();

					View mView = mKonyWidget;
					// A label may be wrapped in a LinearLayout, in which case its first child is
					// taken to be the TextView.
					if (mKonyWidget instanceof LinearLayout) {

						mView = ((LinearLayout) mKonyWidget).getChildAt(0);

					}

					// TextView.getLineCount returns 0 until the text has been laid out.
					int lineCount = ((TextView) mView).getLineCount();

					serializer.attribute(null, "numberOfLines",
							String.valueOf(lineCount));

				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
        
        /**
         * Adds ContentHeight and ContentWidth for three kinds of widget and adds nothing for the
         * rest. The view's class is checked before the widget's class, so a form or flex view uses
         * its measured size even if it is also a button or label widget.
         */
        private void writeContentSize(XmlSerializer serializer,
                com.solvavo.api.ui.LuaWidget mActualWidget) {
            try {

                String contentHeight = null;
                String contentWidth = null;

                if (mActualWidget.getWidget() instanceof KonyForm || mActualWidget.getWidget() instanceof KonyFlexLayout) {   
                	contentHeight = String.valueOf(CommonUtil.pxToDp(mActualWidget.getWidget().getMeasuredHeight()));
                	contentWidth = String.valueOf(CommonUtil.pxToDp(mActualWidget.getWidget().getMeasuredWidth()));
                } else if (mActualWidget.getWidget() instanceof Kony2DScrollView) {
                	// uses the measured size of the first child
                	contentHeight = String.valueOf(CommonUtil.pxToDp(((Kony2DScrollView) mActualWidget.getWidget()).getChildAt(0).getMeasuredHeight()));
                	contentWidth = String.valueOf(CommonUtil.pxToDp(((Kony2DScrollView) mActualWidget.getWidget()).getChildAt(0).getMeasuredWidth()));
                } else if (mActualWidget instanceof LuaButton || mActualWidget instanceof LuaLabel ||
                		   mActualWidget instanceof LuaRichText){
                	// Buttons, labels and rich text report the content size the widget object
                	// keeps, not a measured view size.
                	contentHeight = String.valueOf(CommonUtil.pxToDp(mActualWidget.contentHeight));
                	contentWidth = String.valueOf(CommonUtil.pxToDp(mActualWidget.contentWidth));
                } else {
                	// Other widgets get no content-size attributes at all.
                	return;
                }


                serializer.attribute(null, "ContentHeight", contentHeight);
                serializer.attribute(null, "ContentWidth", contentWidth);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the display size in pixels and the app name. If any of these throws, AppName
         * becomes "errorApp", and any size not yet read stays at -1.
         */
        public void Initialize() {
            try {
                ScreenHeight = KonyMain.getActContext().getDisplayHeight();
                ScreenWidth = KonyMain.getActContext().getDisplayWidth();
                this.AppName = KonyMain.getAppName();
            } catch (Exception e) {
                this.AppName = "errorApp";
            }
        }

        /**
         * Each call appends the current record to one file per run, named WidgetInfo_ plus the
         * timestamp, under XMLGen/<AppName> on external storage. A new file gets a full document.
         * For an existing file, the record is spliced in just before its last two lines, the
         * closing tags.
         */
        private void writeXmlFile(AppData appData) {
            String path = "XMLGen/" + appData.AppName;

            // Set on the first write only, so every later save in the run goes to the same file.
            if (timestamp == null) {

                String formatString = "yyyy-MM-dd_HH:mm:ss";
                Date now = new Date();

                timestamp = (String) DateFormat.format(formatString, now);
            }

            try {

                File myFile = new File(Environment.getExternalStorageDirectory().getPath(), path);
                // mkdirs creates XMLGen and the app folder together when neither exists.
                if (!myFile.exists()) {
                    myFile.mkdirs();
                }
                File appFileName = new File(Environment.getExternalStorageDirectory().getPath() + "/" + path + "/"
                        + fileBaseName + "_" + timestamp + ".xml");
                // Taken before any rewrite. The DOM branch below deletes and rewrites the file, so
                // it still exists afterwards and the splice path stays correct.
                boolean existingFile = appFileName.exists();

                // For a widget recorded before, the file is parsed, the old element with the
                // matching ID is removed, and the whole document is written back before the new
                // record is appended.
                if (isWidgetKnown) {
                	try {

						DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
						try {
							// Reject DOCTYPE declarations so no external entities are resolved
							documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
							KonyApplication.getKonyLoggerInstance().log(0, TAG,
									"Exception in documentBuilderFactory setFeature : " + e);
						}
						DocumentBuilder documentBuilder;
						documentBuilder = documentBuilderFactory.newDocumentBuilder();

						// An IOException from parse is not caught by the inner handlers. It
						// reaches the outer catch, and nothing is appended.
						Document document = documentBuilder.parse(appFileName);

						// The children of AllWidgets alternate between whitespace text nodes and
						// WidgetData elements. Example: [text, element, text, element, text] puts
						// elements at 1 and 3, so the loop starts at 1 and steps by 2.
						NodeList rootNodeList = document.getElementsByTagName("AllWidgets").item(0).getChildNodes();

						for (int i = 1; i < rootNodeList.getLength(); i = i + 2) {

							Node rootNode = rootNodeList.item(i);
							NamedNodeMap rootAttributes = rootNode.getAttributes();
							if (rootAttributes.getNamedItem("ID").getNodeValue()
									.equals(currentWidgetId)) {

								// The NodeList is live, so removing item i leaves earlier indexes
								// alone. item(i-1) is still the whitespace node before the removed
								// element, and it is removed next to avoid leaving a blank line.
								document.getElementsByTagName("AllWidgets").item(0).removeChild(rootNode);

								document.getElementsByTagName("AllWidgets").item(0).removeChild(rootNodeList.item(i-1));

								break;
							}

						}

						// The file is emptied by deleting and recreating it, so the transformer
						// writes the pruned document into a fresh file.
						appFileName.delete();
						appFileName.createNewFile();

						TransformerFactory tFactory = TransformerFactory.newInstance();
						Transformer transformer = tFactory.newTransformer();

						DOMSource source = new DOMSource(document);
						StreamResult result = new StreamResult(appFileName);

						transformer.transform(source, result);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (TransformerConfigurationException e) {
						e.printStackTrace();
					} catch (TransformerException e) {
						e.printStackTrace();
					}

				}

                RandomAccessFile appDataFile = null;
                String secondLastLine = null, lastLine = null;

                // Reads the whole file to work out its byte length and keep its last two lines,
                // which are expected to be the closing AllWidgets and AppData tags.
                if (existingFile) {
                    appDataFile = new RandomAccessFile(appFileName, "rw");
                    appDataFile.seek(0);
                    Scanner scan = new Scanner(appFileName);
                    int lastFilePointerPos = 0;
                    while (scan.hasNextLine()) {
                        String currentLine = scan.nextLine();

                        // Each line is counted as its UTF-8 byte length plus one newline byte.
                        // This gives a byte offset because, after the replace below, lines end
                        // in a single '\n'. Example: lines "x" (1),
                        // "</AllWidgets>" (13), "</AppData>" (10) give 2 + 14 + 11 = 27.
                        lastFilePointerPos += currentLine.getBytes("UTF-8").length + 1;
                        secondLastLine = lastLine;
                        lastLine = currentLine;
                    }

                    // Moves the write position back to the start of the second-last line, so the
                    // new WidgetData overwrites the closing tags. With the example above, 27 - (10
                    // + 13 + 2) = 2, which is where "</AllWidgets>" starts. With fewer than two
                    // lines the position stays at 0.
                    if (lastLine != null && secondLastLine != null)
                        appDataFile.seek(lastFilePointerPos - (lastLine.length() + secondLastLine.length() + 2));

                } else {
                    // A new file is written from offset 0 and gets the full document header below.
                    appFileName.createNewFile();
                    appDataFile = new RandomAccessFile(appFileName, "rw");
                }

                // Each feature is set in its own try block, so one the serializer does not support
                // is only logged and the rest are still applied.
                XmlSerializer xmlSerializer = Xml.newSerializer();

                try {
                    xmlSerializer.setFeature("http://xml.org/sax/features/external-general-entities", false);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            "Exception in xmlSerializer setFeature : " + e);
                }
                try {
                    xmlSerializer.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            "Exception in xmlSerializer setFeature : " + e);
                }
                try {
                    xmlSerializer.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            "Exception in xmlSerializer setFeature : " + e);
                }
                
                //Make the xml indented to make it easily readable
                try {
                    // Indentation also puts each closing tag on its own line, which the line-based
                    // splice depends on.
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            "Exception in xmlSerializer setFeature : " + e);
                }
                // Output is held in memory so line endings can be normalised before any bytes
                // reach the file.
                StringWriter stringWriter = new StringWriter();
                xmlSerializer.setOutput(stringWriter);

                // Only a new file gets the XML declaration, the root with its namespace
                // declarations, the device and screen header, and an open AllWidgets. An existing
                // file receives just the WidgetData fragment.
                if (existingFile == false) {
                    xmlSerializer.startDocument("UTF-8", true);
                    xmlSerializer.startTag(null, "AppData");
                    xmlSerializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                    xmlSerializer.attribute(null, "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

                    xmlSerializer.startTag(null, "DeviceName");
                    xmlSerializer.text(Build.MODEL);
                    xmlSerializer.endTag(null, "DeviceName");

                    xmlSerializer.startTag(null, "DevicePixelRatio");
                    // The display density, the pixel-to-dp ratio of this device.
                    xmlSerializer.text(String.valueOf(KonyMain.getActivityContext().getResources().getDisplayMetrics().density));
                    xmlSerializer.endTag(null, "DevicePixelRatio");

                    xmlSerializer.startTag(null, "AppName");
                    xmlSerializer.text(appData.AppName);
                    xmlSerializer.endTag(null, "AppName");

                    xmlSerializer.startTag(null, "ScreenHeight");
                    // The screen size stored by Initialize, converted to dp like every other
                    // length.
                    xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(appData.ScreenHeight)));
                    xmlSerializer.endTag(null, "ScreenHeight");

                    xmlSerializer.startTag(null, "ScreenWidth");
                    xmlSerializer.text(String.valueOf(CommonUtil.pxToDp(appData.ScreenWidth)));
                    xmlSerializer.endTag(null, "ScreenWidth");

                    xmlSerializer.startTag(null, "AllWidgets");
                }
                {	
                	// currentWidgetIndex must already point at the record GetRootWidgetData just
                	// handled.
                	WidgetData widgetData = appData.AllWidgets.get(currentWidgetIndex);
                	writeWidgetData(widgetData, xmlSerializer);

                }

                // A new file is closed here. For an existing file, the two saved closing lines are
                // put back below instead.
                if (existingFile == false) {
                    xmlSerializer.endTag(null, "AllWidgets");
                    xmlSerializer.endTag(null, "AppData");
                }

                xmlSerializer.endDocument();
                xmlSerializer.flush();

                if (lastLine != null) {
                    // These two lines start at the byte where writing begins, so the fragment is
                    // placed before them and the document ends as it did before.
                    stringWriter.append("\r\n" + secondLastLine + "\r\n" + lastLine);
                }
                String xmlString = stringWriter.toString();
                // Serializer output uses CRLF. Normalising it to a single newline keeps the
                // one-byte-per-line-end count right on the next append.
                xmlString = xmlString.replaceAll("\\r\\n", "\n");
                // Writing starts at the seek position chosen above, which is 0 for a new file.
                appDataFile.write(xmlString.getBytes("UTF-8"));
                appDataFile.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns false only if an exception escapes writeXmlFile. Most I/O errors are caught and
         * printed inside it, so true does not prove the file was written.
         */
        public boolean Save() {
            try {
                // Write to file.
                writeXmlFile(this);
                Log.d(TAG, "All widgets information is recorded to file " + fileBaseName);
                Log.d(TAG, "Please use Power tools to retrieve file from islated storage. " + fileBaseName);
            } catch (Exception e) {
                Log.d(TAG, "Unable to save recorded data " + e.getMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * One widget's record. Each of top, left, height and width keeps the first value seen. Later
     * values that differ are appended once each to the matching varying list. Child records are
     * kept in headers, children and footers.
     */
    public class WidgetData {
        public LuaWidget mActualWidget = null;
        public String mType;
        /**
         * -1 means not yet measured. The first visible measurement replaces it.
         */
        private int top = -1;
        private int left = -1;
        private int height = -1;
        private int width = -1;
        private Vector<WidgetData> children = new Vector<WidgetData>();
        private Vector<WidgetData> headers = new Vector<WidgetData>();
        private Vector<WidgetData> footers = new Vector<WidgetData>();
        private Vector<Property> properties = new Vector<Property>();
        private String id = null;
        private Rect margin = null;
        private Rect padding = null;
        private Vector<Double> varyingTops = new Vector<Double>();
        private Vector<Double> varyingLefts = new Vector<Double>();
        private Vector<Double> varyingHeights = new Vector<Double>();
        private Vector<Double> varyingWidths = new Vector<Double>();
        private boolean visibilityChanged = false;
        /**
         * Set for records created by processChildWidgets; root records leave it null.
         */
        public WidgetData Parent;
        private boolean isRecorded = false;
        private boolean isRecordedOnce = false;

        /**
         * Binds the record to a widget and copies its id and type name. It is run again when the
         * same id arrives with a different widget object.
         */
        public void 
        Initialize(LuaWidget aWidget) {
            this.mActualWidget = aWidget;
            this.id = (String) aWidget.getTable("id");
            this.mType = getWidgetTypeName();
        }

        /**
         * Refreshes this record and every descendant, with no extra properties.
         */
        void refreshAll() {
            GetWidgetData(-1);
        }

        /**
         * Does nothing with its argument, so the branches that call it have no effect.
         */
        private void ignoreValue(Object o) {}

        /**
         * Searches children, then headers, then footers, and returns the first record whose id
         * equals aId, or null. The start argument does not affect the search.
         */
        private WidgetData
        findChildById(String aId, int start) {
            Vector<WidgetData> all = new Vector<WidgetData>(children);
            all.addAll(headers);
            all.addAll(footers);
            int cnt = all.size();
            for (int i = 0; i < cnt; i++) {
                WidgetData childWidgetData = all.get(i);
                if (aId.equals(childWidgetData.id)) {
                    return childWidgetData;
                }
            }
            return null;
        }

        /**
         * Maps the widget's type string to a qualified type name. The string is interned so that
         * == against the literals below compares contents. Alerts, flex containers and forms are
         * matched by class instead. Any type not listed is returned unchanged, and a missing
         * widget gives "".
         */
        private String getWidgetTypeName() {
                        

            if (mActualWidget == null)
            {
            	return "";
            }
            
            String typeName = mActualWidget.getType().intern();

            if (mActualWidget instanceof LuaAlert) {
                return "kony.ui.Alert";
            } else if (typeName == "Button") {
                return "kony.ui.Button";
            } else if (typeName == "Calendar") {
                return "kony.ui.Calendar";
            } else if (typeName == "Camera") {
                return "kony.ui.Camera";
            } else if (typeName == "CheckBoxGroup") {
                return "kony.ui.CheckBoxGroup";
            }

            else if (typeName == "DataGrid") {
                return "kony.ui.DataGrid";
            } else if (mActualWidget instanceof LuaFlexLayout) {
                return "kony.ui.FlexContainer";
            } else if (mActualWidget instanceof LuaForm) {
                return "kony.ui.Form2";
            } else if (typeName == "Image2") {
                return "kony.ui.Image2";
            }

            else if (typeName == "Label") {
                return "kony.ui.Label";
            } else if (typeName == "Line") {
                return "kony.ui.Line";
            } else if (typeName == "ListBox") {
                return "kony.ui.ListBox";
            } else if (typeName == "Map") {
                return "kony.ui.Map";
            } else if (typeName == "PickerView") {
                return "kony.ui.PickerView";
            }

            else if (typeName == "RadioButtonGroup") {
                return "kony.ui.RadioButtonGroup";
            } else if (typeName == "RichText") {
                return "kony.ui.RichText";
            } else if (typeName == "SegmentedUI2") {
                return "kony.ui.SegmentedUI2";
            } else if (typeName == "Slider") {
                return "kony.ui.Slider";
            }

             else if (typeName == "TabPane") {
                return "kony.ui.TabPane";
            } else if (typeName == "TextArea2") {
                return "kony.ui.TextArea2";
            } else if (typeName == "TextBox2") {
                return "kony.ui.TextBox2";
            } else if (typeName == "Browser") {
                return "kony.ui.Browser";
            } 
            else {
                return typeName;
            }
        }

        /**
         * Measures the widget's view and updates position, size, margin and padding. Invisible
         * views change nothing.
         */
        private void
        refreshWidgetData() {

            if (this.mActualWidget == null) {
                return;
            }

            String log = "Recording widget " + this.mActualWidget.getTable("id");

            if (this.mActualWidget.getParent() != null) {
                log += "; PARENT: " + this.mActualWidget.getParent().getTable("id");
            }

            com.solvavo.api.ui.LuaWidget parentForm = this.mActualWidget.getFormWidget();
            boolean parentInfo = true;

            if (parentForm != null) {
                log += "; PARENT FORM: " + parentForm.getTable("id");


                Vector<LuaWidget> headers = ((LuaForm) parentForm).getFormHeadersForBoxToFlexConvertion();

                if (headers != null && headers.size() > 0) {
                	
                		if (headers.contains(this.mActualWidget)) {
                			parentInfo = false;
                		}    		 
                	
                }
            }

            View mKonyWidget = this.mActualWidget.getWidget();

            // Forms and widgets without a parent are measured through their own view.
            if (mActualWidget instanceof LuaForm || mActualWidget.getParent() == null) {

            } else if (mActualWidget.getParent().getTable("layoutType") == LuaNil.nil) {
                
            	// When the parent has no layoutType, these kinds of widget sit inside a wrapping
            	// ViewGroup, so their first child is the view that gets measured.
            	if (mActualWidget instanceof LuaLabel || mActualWidget instanceof LuaButton || mActualWidget instanceof LuaImage2 ||
            			mActualWidget instanceof LuaTextArea2 || mActualWidget instanceof LuaTextField2 || mActualWidget instanceof LuaCheckGroup) {

            		mKonyWidget = ((ViewGroup) mKonyWidget).getChildAt(0);

            	}
            }



            // Invisible views are skipped, so earlier values stay as they were.
            if (mKonyWidget != null && mKonyWidget.getVisibility() == View.VISIBLE) {

                View parentKonyWidget = null;

                // The parent view is the widget's parent if there is one, otherwise the form's
                // view, and failing both the content view.
                if (this.mActualWidget.getParent() != null) {

                    parentKonyWidget = this.mActualWidget.getParent().getWidget();

                } else if (parentForm != null) {
                    parentKonyWidget = ((LuaForm)parentForm).getKonyForm();
                } else {
                    parentKonyWidget = contentView;
                }

                // Positions are recorded only when the parent is visible too; sizes are recorded
                // either way.
                if (parentKonyWidget != null && parentKonyWidget.getVisibility() == View.VISIBLE) {
                	//If object is visible then get the offset values of parent
                	
                	recordPositionVariations(parentKonyWidget, mKonyWidget, parentInfo);

                } 


                
                // Example: heights seen as 100, 120, 100, 120 leave height at 100 and
                // varyingHeights as [120.0]. The later 100 matches height, and the second 120 is
                // already in the list.
                if (height == -1)
                    height = mKonyWidget.getHeight();
                else if (height != mKonyWidget.getHeight()) {
                    if (varyingHeights.contains(new Double(mKonyWidget.getHeight()))) {
                        ignoreValue(23);
                    } else {
                        varyingHeights.add(new Double(mKonyWidget.getHeight()));
                    }
                }

                if (width == -1)
                    width = mKonyWidget.getWidth();
                else if (width != mKonyWidget.getWidth()) {
                    if (varyingWidths.contains(new Double(mKonyWidget.getWidth()))) {
                        ignoreValue(25);
                    } else {
                        varyingWidths.add(new Double(mKonyWidget.getWidth()));
                    }
                }
         
                // Forms keep a null margin and padding, which the writer outputs as zeros. The
                // arrays are read in Rect order: left, top, right, bottom.
                if (!(this.mActualWidget instanceof LuaForm)) {
                    int[] myints = this.mActualWidget.getWidgetViewMargins();
                    margin = new Rect(myints[0],myints[1],myints[2],myints[3]);

                    myints = this.mActualWidget.getWidgetViewPaddings();

                    padding = new Rect(myints[0],myints[1],myints[2],myints[3]);
                }
            }
        }

        /**
         * Takes the view's top and left relative to its parent. For the listed view classes, which
         * sit inside a wrapper, the wrapper's offset is added too. Each value then follows the
         * same first-value or varying-list rule as the sizes. Any exception is swallowed and
         * leaves the values unchanged.
         */
        private void
        recordPositionVariations(View parentKonyWidget,View mKonyWidget,boolean ignoreParent) {
        	

        	try {
	        	int viewTop = 0,viewLeft = 0;

	 	        int[] viewPos = new int[2];
	 	        mKonyWidget.getLocationInWindow(viewPos);
	 	        viewLeft = mKonyWidget.getLeft();
	 	       viewTop = mKonyWidget.getTop();
		 	       

	 	        if (mKonyWidget instanceof KonyLabel || mKonyWidget instanceof KonyButton || 
	 	           mKonyWidget instanceof KonyImage2 || mKonyWidget instanceof KonyLine ||
	 	           mKonyWidget instanceof KonyTextView2 || mKonyWidget instanceof KonyCheckGroup) {
	 		 		   // Example: a label at left 8 inside a wrapper at left 40 is recorded at 48.
	 		 		   viewLeft += ((View) mKonyWidget.getParent()).getLeft();
	 		 		   viewTop += ((View) mKonyWidget.getParent()).getTop();
	 	        }
	 		 		
	 	        if (top == -1) {

	 	        	top = viewTop;

	 	        } else if (top != viewTop) {
	 	            if (varyingTops.contains(new Double(viewTop))) {
	 	                ignoreValue(14);
	 	            } else {
	 	                varyingTops.add(new Double(viewTop));
	 	            }
	 	        }

	 	        if (left == -1) {

	 	            left = viewLeft;

	 	        } else if (left != viewLeft) {
	 	            if (varyingLefts.contains(new Double(viewLeft))) {
	 	                ignoreValue(16);
	 	            } else {
	 	                varyingLefts.add(new Double(viewLeft));
	 	            }
	 	        }
			} catch (Exception e) {
				ignoreValue(e);
			}

        }


        /**
         * Matches keys with ==, so it finds only a key that is the same String object, such as the
         * same literal. With start 0 it scans forward. Otherwise it scans backward from the last
         * index down to index 1.
         */
        private Object
        findProperty(String aId, int start) {
            int cnt = properties.size();

            if (start == 0) {
                for (int i = 0; i < cnt; i++) {
                    Property prop = properties.get(i);

                    if (prop.Key == aId) {
                        return prop;
                    }
                }
            } else {
                for (int i = cnt - 1; i > 0; i--) {
                    Property prop = properties.get(i);

                    if (prop.Key == aId) {
                        return prop;
                    }
                }
            }
            return null;
        }

        /**
         * Gathers data without extra properties.
         */
        public void GetWidgetData(int depth) {
            GetWidgetData(depth, null);
        }

        /**
         * Refreshes this record if its view is visible, or sets visibilityChanged if not. It then
         * sets properties, works out the markers to pass down, collects the child widgets for this
         * widget's kind, and hands them to processChildWidgets.
         */
        public void 
        GetWidgetData(int depth, HashMap<String, Object> additionalProperties) {
            if (mActualWidget != null) {
                if (mActualWidget.getWidget().getVisibility() == View.VISIBLE) {
                    int currentMode = dataRecordingMode;

                    refreshWidgetData();

                    if(currentMode == DATA_RECORDING_MODE_MANUAL) {
                        ; // Nothing to do in manual mode
                    } else if(isRecordedOnce != true){
                        isRecordedOnce = true;
                    }
                } else {
                    // This field is only ever set to true, so one invisible pass is enough to keep
                    // it true.
                    visibilityChanged = true;
                }
            }

            // Supplied properties replace the whole list. HashMap iteration order is not fixed, so
            // their order in the XML can vary.
            if (additionalProperties != null && additionalProperties.size() > 0) {
                properties.clear();
                LuaTable resultTable = new LuaTable();
                Iterator<String> keys = additionalProperties.keySet().iterator();
                while(keys.hasNext()) {
                    Property prop = new Property();
                    String key = keys.next();
                    prop.Key = key;
                    prop.Value = additionalProperties.get(key);
                    properties.add(prop);
                }
            }

            // Markers passed to every direct child; one map is shared by all child groups of this
            // widget.
            HashMap<String, Object> diProps = new HashMap<String, Object>();
            if (mActualWidget instanceof LuaForm) {

                // Forms get IsVerticalContainer = true. The lookup stops it being added again on a
                // later refresh, unless the list was cleared above.
                if (findProperty("IsVerticalContainer", 0) == null) {
                    Property isVertical = new Property();

                    isVertical.Key = "IsVerticalContainer";
                    isVertical.Value = true;
                    this.properties.add(isVertical);
                }
            }

            // Group membership passes down the tree. Example: a template given IsSegmentTemplate
            // passes IsSegmentTemplateChild to its children, and they pass it on again. When
            // several markers are present, the first match in the order header, footer, segment
            // template, tab template wins.
            if (additionalProperties != null && additionalProperties.size() > 0) {
                if (additionalProperties.containsKey("IsHeader") || additionalProperties.containsKey("IsHeaderChild"))
                    diProps.put("IsHeaderChild", true);
                else if (additionalProperties.containsKey("IsFooter") || additionalProperties.containsKey("IsFooterChild"))
                    diProps.put("IsFooterChild", true);
                else if (additionalProperties.containsKey("IsSegmentTemplate") ||
                				additionalProperties.containsKey("IsSegmentTemplateChild"))
                    diProps.put("IsSegmentTemplateChild", true);
                else if (additionalProperties.containsKey("IsTabTemplate") ||
        				additionalProperties.containsKey("IsTabTemplateChild"))
                    diProps.put("IsTabTemplateChild", true);
                
            }

            ArrayList<com.solvavo.api.ui.LuaWidget> headerChildren = new ArrayList<com.solvavo.api.ui.LuaWidget>();
            ArrayList<com.solvavo.api.ui.LuaWidget> footerChildren = new ArrayList<com.solvavo.api.ui.LuaWidget>();
            ArrayList<com.solvavo.api.ui.LuaWidget> genericChildren = new ArrayList<com.solvavo.api.ui.LuaWidget>();

            // A form's header, body and footer widgets are gathered into separate lists, so each
            // ends up in the matching record group.
            if (this.mActualWidget instanceof LuaForm) {
            	
                LuaForm form = (LuaForm) this.mActualWidget;
                //Get Headers
                Vector<LuaWidget> headers = form.getHeadersForBoxToFlexConvertion();
                if (headers != null && headers.size() > 0) {
                    for (int j = 0; j < headers.size(); j++) {
                        headerChildren.add(headers.get(j));
                    }
                }

                Vector<LuaWidget> children = form.getFormChildrenForBoxToFlexConvertion();
                if (children != null && children.size() > 0) {
                    for (int j = 0; j < children.size(); j++) {
                        genericChildren.add(children.get(j));
                    }
                }

                //Get Footers
                Vector<LuaWidget> footers = form.getFootersForBoxToFlexConvertion();
                if (footers != null && footers.size() > 0) {
                    for (int j = 0; j < footers.size(); j++) {
                        footerChildren.add(footers.get(j));
                    }
                }

            } else {

                // For this type, the clone boxes from either segment class become body children,
                // and each carries the IsSegmentTemplate marker.
                if (this.mActualWidget != null && this.mActualWidget.getType().intern() == "SegmentUI2") {
                    ArrayList<com.solvavo.api.ui.LuaWidget> allTemplates = new ArrayList<com.solvavo.api.ui.LuaWidget>();
                    if (this.mActualWidget instanceof LuaRecyclerSegUI) {
                    	allTemplates = ((LuaRecyclerSegUI) this.mActualWidget).getCloneBoxesForBoxToFlexConvertion();
                    } else {
                    	allTemplates = ((LuaSegUI2) this.mActualWidget).getCloneBoxesForBoxToFlexConvertion();
                    }
                    if (allTemplates != null) {
                        for (int i = 0, cnt = allTemplates.size(); i < cnt; i++) {
                            com.solvavo.api.ui.LuaWidget template = allTemplates.get(i);
                            boolean sameObjectFound = false;
                            if (diProps.get("IsSegmentTemplate") == null)
                                diProps.put("IsSegmentTemplate", true);
                            // contains compares with equals, so each template is added at most
                            // once.
                            if (!genericChildren.contains(template)) {
                            	genericChildren.add(template);
                            }
                            
                            int genericChildrenSize = genericChildren.size();
                            
                            for (int j = 0; j < genericChildrenSize; j++) {
                            	if (template == genericChildren.get(j)) {
                            		sameObjectFound = true;
                            		break;
                            	}
                            }
                            
                            if (!sameObjectFound) {
                            	genericChildren.add(template);
                            }

                        }
                    }

                } else if (this.mActualWidget != null && this.mActualWidget.getType().intern() == "TabPane") {
                    ArrayList<com.solvavo.api.ui.LuaWidget> allTemplates = new ArrayList<com.solvavo.api.ui.LuaWidget>();
                    // A tab pane's child widgets become body children marked IsTabTemplate.
                    allTemplates = ((LuaTabWidget) this.mActualWidget).getChildWidgets();
                    if(allTemplates == null)
                        ignoreValue(40);
                    int allTemplatesCount = allTemplates.size();
                    if (allTemplatesCount > 0) {
                        if (!diProps.containsKey("IsTabTemplate"))
                            diProps.put("IsTabTemplate", true);
                        for (int i = 0; i < allTemplatesCount; i++) {
                            com.solvavo.api.ui.LuaWidget aTemplate = allTemplates.get(i);
                            genericChildren.add(aTemplate);
                        }

                    }

                } else if (this.mActualWidget != null && this.mActualWidget.getType().intern() == "Calendar") {
                    ArrayList<com.solvavo.api.ui.LuaWidget> allTemplates = new ArrayList<com.solvavo.api.ui.LuaWidget>();
                    // Calendar clone boxes become body children with IsCalendarTemplate. That
                    // marker is not in the passing-down chain above, so only the templates
                    // themselves carry it.
                    allTemplates = ((LuaCalendar) this.mActualWidget).getCloneBoxesForBoxToFlexConvertion();
                    if (allTemplates != null) {
                        for (int i = 0, cnt = allTemplates.size(); i < cnt; i++) {
                            com.solvavo.api.ui.LuaWidget template = allTemplates.get(i);
                            boolean sameObjectFound = false;
                            if (diProps.get("IsCalendarTemplate") == null)
                                diProps.put("IsCalendarTemplate", true);
                            
                            if (!genericChildren.contains(template)) {
                            	genericChildren.add(template);
                            }
                            
                            int genericChildrenSize = genericChildren.size();
                            
                            for (int j = 0; j < genericChildrenSize; j++) {
                            	if (template == genericChildren.get(j)) {
                            		sameObjectFound = true;
                            		break;
                            	}
                            }
                            
                            if (!sameObjectFound) {
                            	genericChildren.add(template);
                            }
                        }
                    }

                } else if (this.mActualWidget instanceof LuaFlexLayout) {

                    // A flex container uses its own list of child widgets as the body children.
                    genericChildren = ((LuaFlexLayout) this.mActualWidget).getContainerChildWidgets();

                }
            }
            
            // Body children are always processed. Headers and footers are processed only when the
            // form had some.
            processChildWidgets(genericChildren, depth, diProps, children);
             
            if (headerChildren.size() != 0) {
                processChildWidgets(headerChildren, depth, diProps, headers);   
            }
            
            if (footerChildren.size() != 0) {
            	processChildWidgets(footerChildren, depth, diProps, footers);
            }

        }

        /**
         * Reuses a child record with the same id from any of the three groups, or creates one,
         * links it to this record and adds it to colToAddTo. A depth of -1 recurses fully. A depth
         * of 1 refreshes the children with depth 0, and at depth 0 no grandchildren are refreshed,
         * though their records are still created.
         */
        private void processChildWidgets(ArrayList<com.solvavo.api.ui.LuaWidget> children, int depth,
                HashMap<String, Object> diProps, Vector<WidgetData> colToAddTo) {
            for (int j = 0; j < children.size(); j++) {
                LuaWidget childWidget = children.get(j);
                // The child's id must be set, since toString is called on it.
                String childId = childWidget.getTable("id").toString();
                WidgetData child = findChildById(childId, 0);
                if (child == null) {
                    child = new WidgetData();
                    child.Initialize(childWidget);
                    child.Parent = this;
                    colToAddTo.add(child);
                }
                // A new widget object under an existing id binds to the old record, which keeps
                // its earlier measurements.
                if(child.mActualWidget != childWidget)
                    child.Initialize(childWidget);
                if (depth == 1) {
                    child.GetWidgetData(0, diProps);
                } else if (depth == -1) {
                    child.GetWidgetData(-1, diProps);
                }
            }
        }
    }

    /**
     * A key and value pair written inside the Properties element. Boolean values are tagged with a
     * type.
     */
    public class Property {
        public String Key;
        public Object Value;

        public Property(){}

        public Property(String key, Object value){
            Key = key;
            Value = value;
        }
    }

    /**
     * Scripting entry point. When automation is off it returns an empty array and changes nothing.
     * args[0] must be a table with an optional numeric mode, and args[1], if given, must be a
     * table or a LuaError with code 101 is thrown. With no arguments, the mode and contentView
     * stay as they were.
     */
    public Object[] setupWidgetDataRecording(Object args[]){		
			if (!KonyApplication.automationEnabled){
				return new Object[0];
			}
			
			if(args != null && args.length > 0) {
				if(args.length > 1) {
					if(!(args[1] instanceof LuaTable)) {
						throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.setupWidgetDataRecording()");
					}
				}
				int mode = DATA_RECORDING_MODE_AUTO;
				Object modeObj = ((LuaTable)args[0]).getTable("mode");
				if (modeObj != LuaNil.nil) {
					// The number is cut to an int: 1.7 gives 1 (manual), and 5 falls outside 0 to
					// 2 and becomes auto.
					mode = ((Double)modeObj).intValue();
					if(mode < 0 || mode > 2) {
						mode = DATA_RECORDING_MODE_AUTO;
					}
				}
				this.dataRecordingMode = mode;
				
				// Taken from the current window's decor view, so setup must be called after an
				// activity is showing.
				contentView = (ViewGroup) KonyMain.getActContext().getWindow().getDecorView().findViewById(android.R.id.content);
			}
    			
    		// Installing hooks may create and add a View, so it is posted to the main thread. This
    		// method returns before that runs.
    		KonyMain.runOnMainThread(new Runnable(){
    			@Override
    			public void run(){
    				installRecordingHooks();
    			}
    		});
    		return new Object[]{true};
	}
}
