/*
 * Records the on-screen layout of the current form's widget tree and appends it as XML to a file
 * on external storage. setupRecording reads a mode from a script table and then, on the main
 * thread, either adds a record button or registers a callback with the layout container. Both
 * routes end in recordCurrentForm, which calls recordForm and then saveRecord. recordForm walks
 * the form into a tree of WidgetData nodes cached per form id, so a repeated recording updates the
 * same nodes and collects any positions and sizes that differ from the first ones.
 * AppData.writeToFile serializes only the form node at formIndex, after removing any earlier copy
 * of that form from the file. State kept across calls includes appData, formIndex, formRecorded,
 * currentFormId, the timestamp that names the file, and a static per-form cache.
 */
package app.bridge;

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
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.ButtonControlView;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.CheckBoxControlView;
import com.solvavo.api.ui.CheckBoxGroupWidget;
import app.bridge.ClippedWidget;
import com.solvavo.api.ui.ImageControlView;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.LabelControlView;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.LayoutContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RichTextWidget;
import com.solvavo.api.ui.SkinnedTextWidget;
import com.solvavo.api.ui.TabPaneWidget;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBoxWidget;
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
import java.util.List;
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

public class WidgetDataExtractor {
	
	/**
	 * Passed as the first argument to the logger when a serializer feature cannot be set.
	 */
	public static final int ZERO = 0;
	
	private static String TAG = "WidgetDataExtractor";
	
	/**
	 * Created lazily by ensureAppData on the first recording and reused afterwards, so every form
	 * recorded by this instance collects in its widgets list.
	 */
	private AppData appData = null;
	
	/**
	 * 0 means no record button, and 1 or 2 make showRecordButton add one; the value is also
	 * reported to the layout container through automationCallback.getRecordMode.
	 */
	private int recordMode = 0;
	
	/**
	 * The activity's content frame, looked up in setupRecording; the record button is added to it,
	 * and captureLayout uses it as the parent view for a widget with neither a parent nor a form.
	 */
	private ViewGroup contentView = null;
	private Button recordButton = null;
	/**
	 * Index in appData.widgets of the form last passed to recordForm; it stays -1 until then,
	 * which keeps recordCurrentForm from saving.
	 */
	private int formIndex=-1; 
	/**
	 * True when the last recorded form was already cached, which makes writeToFile remove that
	 * form's old element from the file before appending the new one.
	 */
	private boolean formRecorded=false; 
	/**
	 * Set on the first write and then kept, so every later write by this instance goes to the same
	 * WidgetInfo_ file.
	 */
	private String timestamp=null;
	/**
	 * Id of the form last recorded; writeToFile compares it with the ID attributes in the file
	 * when it removes an old entry.
	 */
	private String currentFormId;
	
	/**
	 * Returns an empty array when neither automation nor recording is enabled, and {true}
	 * otherwise. params[0] is read as a table holding an optional mode. When params is null or
	 * empty, the mode and the content view keep their earlier values, but the button step below
	 * still runs.
	 */
	public Object[] setupRecording(Object[] params){
		if(!KonyApplication.automationEnabled && !KonyMain.recordingEnabled){
			return new Object[]{};
		}
		if (params != null && params.length > 0) {
			if(params.length > 1 && !(params[1] instanceof LuaTable)){
				throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.setupWidgetDataRecording()");
			}
			// mode ranges from 0 to 2; 0 shows no record button, out-of-range values fall back to 0
			int mode=0;
			Object tmp;
			// getTable returns LuaNil.nil when the key is absent, which leaves mode at 0; a
			// present value is taken as a Double and truncated, so 1.7 becomes 1.
			if((tmp=((LuaTable)params[0]).getTable("mode")) != LuaNil.nil){
				mode = ((Double)tmp).intValue();
				if(mode<0 || mode >2){
					mode=0;
				}
			}
			recordMode = mode;
			// Fetched here so that createRecordButton has a view to add to and captureLayout has a
			// fallback parent.
			contentView  = (ViewGroup) KonyMain.getActContext().getWindow().getDecorView().findViewById(android.R.id.content);
		}
		// Views may only be changed on the UI thread, so showRecordButton is posted rather than
		// called, and this method returns before it runs.
		KonyMain.postToMainThread(new Runnable(){
			@Override
			public void run(){
				showRecordButton();
			}
		});
		return new Object[]{true};
	}
	
	/**
	 * Called through automationCallback.onRecord. recordIfReady checks the same two flags again,
	 * so the button path and the callback path both need recording enabled and the app ready.
	 */
	public void onAutomationReady(){
		if(KonyMain.recordingEnabled && KonyMain.appReady){
			recordIfReady();
		}
	}
	
	/**
	 * The single gate shared by the record button and the automation callback.
	 */
	private void recordIfReady(){
		if(KonyMain.recordingEnabled && KonyMain.appReady){
			recordCurrentForm();
		}
	}

	
	/**
	 * Sizes the button to a fifteenth of the screen height and a fifth of its width, and centres
	 * it with a left margin. For example, a screen 1080 wide gives width 216 and leftMargin 540 -
	 * 108 = 432.
	 */
	private Button createRecordButton(){
		recordButton = new Button(KonyMain.getActivityContext());
		// recordButtonListener acts only on id 0, so a different id here would make clicks do
		// nothing.
		recordButton.setId(0);
		recordButton.setText("Record Widget Data");
		recordButton.setHeight(80);
		recordButton.setWidth(140);
		
		LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		btnparams.height = (KonyMain.getActContext().getScreenHeight()/15);
		btnparams.width = (KonyMain.getActContext().getScreenWidth()/5);
		btnparams.leftMargin = KonyMain.getActContext().getScreenWidth()/2- btnparams.width/2;
		
		// contentView must already be set, and setupRecording sets it only when params are passed.
		contentView.addView(recordButton,btnparams);
		recordButton.setOnClickListener(recordButtonListener);
		return recordButton;
	}
	
	
	/**
	 * When the mode is 0, or the button already exists, the automation callback is registered
	 * instead. With a non-zero mode, the callback is therefore registered only on a later call,
	 * once the button exists.
	 */
	private void showRecordButton(){
		if(recordMode!=0 && recordButton == null){
			recordButton = createRecordButton();
		}
		else{
			LayoutContainer.setAutomationCallback(automationCallback);
		}
	}
	
	
	/**
	 * Screen size and app name are read once, when AppData is created; they are not read again on
	 * later recordings.
	 */
	private void ensureAppData(){
		if(appData==null){
			appData = new AppData();
			appData.loadDeviceSize();
		}
	}
	
	/**
	 * Looks up the form's node by id in the static cache. On a hit it reuses the node and its
	 * index and sets formRecorded, so the file entry is replaced. On a miss it creates and binds a
	 * new node, appends it, and takes the last index. For example, recording form A first gives
	 * formIndex 0 with formRecorded false, and recording A again gives 0 with true. appData must
	 * exist before this is called; recordCurrentForm ensures that.
	 */
	public void recordForm(LuaWidget currentFormWidget, HashMap<String, Object> propertieslist){
		if(currentFormWidget == null ){
			return;
		}
		WidgetData formData;
		if((formDataCache.get(currentFormWidget.getTable("id")))!=null){
			formData = formDataCache.get(currentFormWidget.getTable("id"));
			formIndex=appData.widgets.indexOf(formData);
			formRecorded=true;
		}
		else{
			formData = new WidgetData();
			formData.bindWidget(currentFormWidget);
			appData.widgets.add(formData);
			formDataCache.put(currentFormWidget.getTable("id").toString(), formData);
			formIndex=appData.widgets.size()-1;
			formRecorded=false;
		}
		currentFormId = (String) currentFormWidget.getTable("id");
		// A form rebuilt under the same id is a new widget object; rebinding lets the cached node
		// measure the live views.
		if(formData.widget != currentFormWidget){
			formData.widget = currentFormWidget;
		}
		// Level -1 records the whole subtree. recordCurrentForm passes null here, so a cached node
		// keeps the properties from an earlier recording.
		formData.recordTree(-1,propertieslist);
	}
	
	
	/**
	 * Records the form whose id the activity reports as current, then writes it out.
	 */
	private void recordCurrentForm(){
		ensureAppData();
		if(KonyMain.getActContext() != null && KonyMain.getActContext().getCurrentForm() != null){
			LayoutContainer currentFormWidget = LayoutContainer.findForm(KonyMain.getActContext().getCurrentFormId());
			recordForm(currentFormWidget,null);
		}
		// The save runs even when no current form was found, using whatever formIndex is left from
		// the last recordForm call; nothing is saved until a form has been recorded.
		if(formIndex >= 0){
			appData.saveRecord();
		}
	}
	
	
	
	/**
	 * Only the view with id 0, the record button, triggers a recording; clicks with other ids are
	 * ignored.
	 */
	View.OnClickListener recordButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			  case 0:
				  recordIfReady();
				  break;
			  default:
				  break;
			}
		}
		
	};
	
	/**
	 * The layout container calls onRecord to request a recording and reads the mode through
	 * getRecordMode.
	 */
	LayoutContainer.AutomationCallback automationCallback = new LayoutContainer.AutomationCallback(){
		
		@Override
		public void onRecord(){
			onAutomationReady();
		}

		@Override
		public int getRecordMode() {
			return recordMode;
		}		
	};
	
	
	
	/**
	 * Static, so one map serves every instance for the life of the process; it maps a form id to
	 * the root WidgetData of that form.
	 */
	private static HashMap<String, WidgetData> formDataCache = new HashMap<String, WidgetData>();
	
	/**
	 * Holds device size, app name and one WidgetData root per recorded form, and writes them out
	 * as XML.
	 */
	public  class AppData{
		public String appName = "";
		public int screenHeight =-1;
		public int screenWidth =-1;
		public Vector<WidgetData> widgets = new Vector<WidgetData>();
		
		/**
		 * If any lookup throws, appName becomes "errorApp", which then also names the output
		 * directory; the sizes keep whatever was read before the failure.
		 */
		public void loadDeviceSize(){
			try{
				screenHeight = KonyMain.getActContext().getScreenHeight();
				screenWidth = KonyMain.getActContext().getScreenWidth();
				appName = KonyMain.getAppName();
			} catch(Exception e){
				appName = "errorApp";
			}
		}
		
		/**
		 * Writes only the form at formIndex, not the whole widgets list. It returns false only
		 * when writeToFile throws. writeToFile catches I/O, illegal-argument and illegal-state
		 * exceptions itself, so those print a stack trace and this still returns true.
		 */
		public boolean saveRecord(){
			try{		
				writeToFile(this);
				Log.d(TAG,"All widgets information is recorded to file WidgetInfo");
				Log.d(TAG,"Please use Power tools to retrieve file from islated storage. WidgetInfo");
				return true;
			}catch(Exception e){
				Log.d(TAG,"Unable to save recorded data " + e.getMessage());
			}
			return false;
		}
		/**
		 * Writes four child elements in the order Left, Top, Right, Bottom, each converted from
		 * pixels to dp; an IOException stops the output partway and is only printed.
		 */
		private void writeRect(Rect marginOrPaddingInfo, XmlSerializer xmlSerializer){
			try {
				xmlSerializer.startTag(null , "Left");
				xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(marginOrPaddingInfo.left))); 
		        xmlSerializer.endTag(null, "Left");
		        xmlSerializer.startTag(null , "Top");
				xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(marginOrPaddingInfo.top)));
		        xmlSerializer.endTag(null, "Top");
		        xmlSerializer.startTag(null , "Right");
				xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(marginOrPaddingInfo.right)));
		        xmlSerializer.endTag(null, "Right");
		        xmlSerializer.startTag(null , "Bottom");
				xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(marginOrPaddingInfo.bottom)));
		        xmlSerializer.endTag(null, "Bottom");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Emits one WidgetData element and recurses into its headers, children and footers.
		 * XmlSerializer accepts attributes only while the start tag is open, so the content-size,
		 * line-count and screen-location attributes must all come before the Margin element. Empty
		 * Headers, Children and Footers groups are left out, while Properties and the four Varying
		 * groups always appear, even when empty.
		 */
		private void writeWidget(WidgetData widgetsInfo, XmlSerializer xmlSerializer){
			try {
				xmlSerializer.startTag(null , "WidgetData");
				xmlSerializer.attribute(null, "Type", widgetsInfo.type);
		        xmlSerializer.attribute(null, "ID", widgetsInfo.id);
		        xmlSerializer.attribute(null, "Top", String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.top)));
		        xmlSerializer.attribute(null, "Left", String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.left)));
		        xmlSerializer.attribute(null, "Height", String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.height)));
		        xmlSerializer.attribute(null, "Width", String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.width)));
		        writeContentSize(xmlSerializer , widgetsInfo.widget);
		        writeLineCount(xmlSerializer , widgetsInfo.widget);
		        int[] pointB = new int[2];
		        // The screen location is read at write time, not at record time, so it reflects
		        // where the view is when the file is saved.
		        widgetsInfo.widget.getWidget().getLocationOnScreen(pointB);
		        xmlSerializer.attribute(null, "LeftFromScreen", String.valueOf(CommonUtil.pixelsToDp(new Double(pointB[0]).intValue())));
		        // Subtracting the status bar height makes this offset count from below the status
		        // bar.
		        xmlSerializer.attribute(null, "TopFromScreen", String.valueOf(CommonUtil.pixelsToDp(new Double(pointB[1] - KonyMain.statusBarHeight).intValue())));
				// Margin and padding stay null for containers and for widgets that were never
				// captured while visible; those widgets get zeros, which are also stored back on
				// the node.
				if(widgetsInfo.margin == null){
					widgetsInfo.margin = new Rect(0,0,0,0);
				}
				xmlSerializer.startTag(null , "Margin");
		        writeRect(widgetsInfo.margin,xmlSerializer);
		        xmlSerializer.endTag(null, "Margin");
		        if(widgetsInfo.padding == null){
					widgetsInfo.padding = new Rect(0,0,0,0);
				}
		        xmlSerializer.startTag(null , "Padding");
		        writeRect(widgetsInfo.padding,xmlSerializer);
		        xmlSerializer.endTag(null, "Padding");
		        
		        if(widgetsInfo.headerWidgets.size()>0){
		        	xmlSerializer.startTag(null, "Headers");
		        	for(int i=0;i<widgetsInfo.headerWidgets.size();i++){
		        		writeWidget(widgetsInfo.headerWidgets.get(i),xmlSerializer);
		        	}
		        	xmlSerializer.endTag(null, "Headers");
		        }
		        
		        if(widgetsInfo.childWidgets.size()>0){
		        	xmlSerializer.startTag(null, "Children");
		        	for(int i=0;i<widgetsInfo.childWidgets.size();i++){
		        		writeWidget(widgetsInfo.childWidgets.get(i),xmlSerializer);
		        	}
		        	xmlSerializer.endTag(null, "Children");
		        }
		        if(widgetsInfo.footerWidgets.size()>0){
		        	xmlSerializer.startTag(null, "Footers");
		        	for(int i=0;i<widgetsInfo.footerWidgets.size();i++){
		        		writeWidget(widgetsInfo.footerWidgets.get(i),xmlSerializer);
		        	}
		        	xmlSerializer.endTag(null, "Footers");
		        }
		        xmlSerializer.startTag(null, "Properties");
		        if(widgetsInfo.properties.size()>0){
		        	for(int i=0;i<widgetsInfo.properties.size();i++){
		        		xmlSerializer.startTag(null, "Property");
		        		xmlSerializer.startTag(null, "Key");
				        xmlSerializer.text(widgetsInfo.properties.get(i).key);
				        xmlSerializer.endTag(null, "Key");
				        xmlSerializer.startTag(null, "Value");
				        // Boolean values get an xsi:type of xsd:boolean; every other value is
				        // written as untyped text using toString.
				        if(widgetsInfo.properties.get(i).value instanceof Boolean)
				        	xmlSerializer.attribute(null, "xsi:type", "xsd:boolean");
				        xmlSerializer.text(widgetsInfo.properties.get(i).value.toString());
				        xmlSerializer.endTag(null, "Value");
				        xmlSerializer.endTag(null, "Property");
		        	}
		        }
		        xmlSerializer.endTag(null, "Properties");
		        
		        // Each list holds the distinct values seen after the first capture, written in dp
		        // as elements named double.
		        xmlSerializer.startTag(null,"VaryingTops");
		        if(widgetsInfo.varyingTops.size()>0){
		        	for(int i=0;i<widgetsInfo.varyingTops.size();i++){
		        		xmlSerializer.startTag(null, "double");
		        		xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.varyingTops.get(i).intValue())));
		        		xmlSerializer.endTag(null, "double");
		        	}
		        }
		        xmlSerializer.endTag(null,"VaryingTops");
		        xmlSerializer.startTag(null,"VaryingLefts");
		        if(widgetsInfo.varyingLefts.size()>0){
		        	for(int i=0;i<widgetsInfo.varyingLefts.size();i++){
		        		xmlSerializer.startTag(null, "double");
		        		xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.varyingLefts.get(i).intValue())));
		        		xmlSerializer.endTag(null, "double");
		        	}
		        }
		        xmlSerializer.endTag(null,"VaryingLefts");
		        xmlSerializer.startTag(null,"VaryingHeights");
		        if(widgetsInfo.varyingHeights.size()>0){
		        	for(int i=0;i<widgetsInfo.varyingHeights.size();i++){
		        		xmlSerializer.startTag(null, "double");
		        		xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.varyingHeights.get(i).intValue())));
		        		xmlSerializer.endTag(null, "double");
		        	}
		        }
		        xmlSerializer.endTag(null,"VaryingHeights");
		        xmlSerializer.startTag(null,"VaryingWidths");
		        if(widgetsInfo.varyingWidths.size()>0){
		        	for(int i=0;i<widgetsInfo.varyingWidths.size();i++){
		        		xmlSerializer.startTag(null, "double");
		        		xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(widgetsInfo.varyingWidths.get(i).intValue())));
		        		xmlSerializer.endTag(null, "double");
		        	}
		        }
		        xmlSerializer.endTag(null,"VaryingWidths");
		        xmlSerializer.startTag(null,"VisibilityChanged");
		        // True if the widget was found hidden in any recording, even if it was visible in
		        // later ones.
		        xmlSerializer.text(String.valueOf(widgetsInfo.visibilityChanged));
		        xmlSerializer.endTag(null,"VisibilityChanged");
		        xmlSerializer.endTag(null, "WidgetData");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Builds the file path, removes an old copy of the form if it was recorded before, and
		 * finds the byte offset just before the file's closing lines. It then serializes the
		 * widget into memory, appends the saved closing lines and normalizes line endings. The
		 * bytes are written at that offset, or from the start of a new file.
		 */
		private void writeToFile(AppData appDataToBeWritten){
			 String Directory = "XMLGen/" + appDataToBeWritten.appName;
			 String strLastLine = null;
		     String strSecondLastLine = null;
		     long lineLength = 1;
		     if(timestamp==null){
		    	 Date now = new Date();
		    	 // The timestamp format puts seconds in the name, so separate instances normally
		    	 // create separate files; the value contains colons.
		    	 timestamp = (String) DateFormat.format("yyyy-MM-dd_HH:mm:ss",now);
		     }
			 try{
				File myDir = new File(Environment.getExternalStorageDirectory().getPath(), Directory);
				if (!myDir.exists()) {
					myDir.mkdirs();
				}
				// The directory was created above from the same external-storage path, and the
				// file goes directly inside it.
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+Directory+"/WidgetInfo_"+ timestamp + ".xml");
				// Captured once, before any rewrite below; it decides for the rest of the method
				// whether the header is written or the widget is appended.
				boolean fileExist = file.exists();
				RandomAccessFile f ;
				if(formRecorded){
					// drop the earlier record of this form so it can be written again
					try { 
					    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					    // the file lives on shared storage, so no DOCTYPE or entity is honoured
					    try {
					    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					    } catch (ParserConfigurationException e) {
					    	dbf.setExpandEntityReferences(false);
					    }
					    DocumentBuilder db = dbf.newDocumentBuilder();
					    Document doc = db.parse(file);

					    // Indented output leaves whitespace text nodes between the elements under
					    // AllWidgets, so the children alternate text, element, text. Starting at 1
					    // and stepping by 2 visits only the elements. For example, in [text, A,
					    // text, B, text], B sits at index 3 and its leading text node at index 2.
					    NodeList arrayList = doc.getElementsByTagName("AllWidgets").item(0).getChildNodes();
					
					    for(int formNodeIndex=1;formNodeIndex<arrayList.getLength();formNodeIndex = formNodeIndex+2){
					    	Node formNode= arrayList.item(formNodeIndex);
					    	NamedNodeMap node =  formNode.getAttributes();
					    	Node id= node.getNamedItem("ID");
					    	
					    	if(id.getNodeValue().equals(currentFormId)){
					    		
					    		// Removing the element at index i does not shift anything before
					    		// it in the live list, so index i-1 still holds the text node that
					    		// precedes the element.
					    		doc.getElementsByTagName("AllWidgets").item(0).removeChild(formNode);
							    doc.getElementsByTagName("AllWidgets").item(0).removeChild(arrayList.item(formNodeIndex-1));
							    break;
							  }
					    }
					    
					    // The file is emptied before the transformer writes the reduced document
					    // back into it.
					    if(fileExist){
					    	file.delete();
					    	file.createNewFile();
					    }
					    TransformerFactory transformerFactory = TransformerFactory.newInstance();
					    Transformer transformer = transformerFactory.newTransformer();
					    DOMSource source = new DOMSource(doc);
					    StreamResult upDatedFile = new StreamResult(file);
					    transformer.transform(source, upDatedFile);
					} catch (ParserConfigurationException e) {
					    e.printStackTrace();
					}
					catch (SAXException e) {
					    e.printStackTrace();
					}
					catch(TransformerConfigurationException e){
						e.printStackTrace();
				    }
					catch(TransformerException e){
						e.printStackTrace();
					}
				}
				
				if(fileExist){
					// position the writer before the two closing lines so the new widget lands inside AllWidgets
					f=new RandomAccessFile(file,"rw");
					// Opened for reading and writing without truncation; writing at pos overwrites
					// the closing lines, and they are added again after the new widget.
					f.seek(0);
					long pos=0;
					 // Reads the whole file to get its last two lines and the total byte length.
					 Scanner scanner = new Scanner(file, "UTF-8");
					 while(scanner.hasNextLine()){
				        strSecondLastLine= strLastLine;
				        strLastLine = scanner.nextLine();
				        // Each line is counted as its UTF-8 byte length plus one newline byte, so
				        // pos is a byte offset while every line ends in one
				        // "\n".
				        pos += strLastLine.getBytes("UTF-8").length+lineLength;
					 }
					// With fewer than two lines, pos is not applied and the write starts at offset
					// 0.
					if (strLastLine != null && strSecondLastLine!=null) {
						// Steps back over the last two lines (the closing AllWidgets and AppData
						// tags), the newline between them and the one counted after the last
						// line, so the seek lands just after the newline that ends the third-last
						// line.
						pos -= (strLastLine.getBytes("UTF-8").length+strSecondLastLine.getBytes("UTF-8").length+2*lineLength);
						f.seek(pos);
					  }
				}
				else{
					// For a new file the write starts at offset 0, and the full document, header
					// and closing tags included, is written below.
					file.createNewFile();
					f = new RandomAccessFile(file, "rw");	
				}
				
			
				// Each feature is set in its own try, so one unsupported feature does not stop the
				// others, and a failure is only logged. Indentation places the closing tags on
				// their own lines, which the last-two-lines offset logic depends on in later
				// appends.
				XmlSerializer xmlSerializer = Xml.newSerializer();
				  
				 try{
				    xmlSerializer.setFeature("http://xml.org/sax/features/external-general-entities",false);
				 }catch(Exception e){
				       AppLogger logger = KonyApplication.getLogger();
				       logger.log(ZERO, TAG, "Exception in xmlSerializer setFeature : " + e);
				 }
				 try{
				    xmlSerializer.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
				 }catch(Exception e){
				       AppLogger logger = KonyApplication.getLogger();
				       logger.log(ZERO, TAG, "Exception in xmlSerializer setFeature : " + e);
				 }
				
				 try{
				    xmlSerializer.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
				 }catch(Exception e){
				       AppLogger logger = KonyApplication.getLogger();
				       logger.log(ZERO, TAG, "Exception in xmlSerializer setFeature : " + e);
				 }
				 try{
				    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				 }catch(Exception e){
				       AppLogger logger = KonyApplication.getLogger();
				       logger.log(ZERO, TAG, "Exception in xmlSerializer setFeature : " + e);
				 }
				// Output goes to memory first so the closing lines can be appended and line
				// endings rewritten before anything reaches the file.
				StringWriter writer = new StringWriter();
				
				xmlSerializer.setOutput(writer);
				// Only a new file gets the XML declaration, the device fields and the opening
				// AppData and AllWidgets tags; an existing file receives just the widget element.
				if(!fileExist){ 
					 xmlSerializer.startDocument("UTF-8", true);
			        xmlSerializer.startTag(null, "AppData");
					xmlSerializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
					xmlSerializer.attribute(null, "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
					
					xmlSerializer.startTag(null , "DeviceName");
			        xmlSerializer.text(Build.MODEL);
			        xmlSerializer.endTag(null, "DeviceName");
			        xmlSerializer.startTag(null , "DevicePixelRatio");
					xmlSerializer.text( String.valueOf(KonyMain.getActivityContext().getResources().getDisplayMetrics().density));
			        xmlSerializer.endTag(null, "DevicePixelRatio");
			        
			        xmlSerializer.startTag(null , "AppName");
			        xmlSerializer.text(appDataToBeWritten.appName);
			        xmlSerializer.endTag(null, "AppName");
			      
					xmlSerializer.startTag(null , "ScreenHeight");
			        xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(appDataToBeWritten.screenHeight)));
			        xmlSerializer.endTag(null, "ScreenHeight");
			       
					xmlSerializer.startTag(null , "ScreenWidth");
			        xmlSerializer.text(String.valueOf(CommonUtil.pixelsToDp(appDataToBeWritten.screenWidth)));
			        xmlSerializer.endTag(null, "ScreenWidth");
			        
			        xmlSerializer.startTag(null, "AllWidgets");
				}
			        
				// Only this form is written; the other forms already in the file are left as they
				// are.
				writeWidget(appDataToBeWritten.widgets.get(formIndex),xmlSerializer);
				if(!fileExist){
			        xmlSerializer.endTag(null, "AllWidgets");
				    
			        xmlSerializer.endTag(null, "AppData");
				}
		        // endDocument closes any tags still open, and flush pushes the buffered text into
		        // writer.
		        xmlSerializer.endDocument();
		        xmlSerializer.flush();
		        
		        // The two closing lines read from an existing file are added back after the new
		        // element, which restores the end of the document.
		        if(strLastLine!=null)
		        	writer.append("\r\n"+strSecondLastLine+"\r\n"+strLastLine);
		        
		        // Every line break becomes a single \n, so each line ends in one byte, which is
		        // the lineLength the next append uses when it measures the file.
		        String dataWriten = writer.toString().replaceAll("\\r\\n", "\n");
		      
		        // The text is written as UTF-8 bytes, so non-ASCII text such as app names or
		        // property values stays intact.
		        f.write(dataWriten.getBytes("UTF-8"));
		        f.close();
		        
			}catch (FileNotFoundException e){
				e.printStackTrace();
			}catch(IllegalArgumentException e){
			    e.printStackTrace();
			}catch(IllegalStateException e){
			    e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		/**
		 * Measured and clipped views report their own measured size. Scroll views report the
		 * measured size of their first child, which is the scrolled content. Buttons, labels and
		 * rich text use the size stored on the widget, and any other widget gets no attributes.
		 * This must be called while the WidgetData start tag is still open.
		 */
		private void writeContentSize(XmlSerializer xmlSerializer, LuaWidget widget) {
			try{
				if((widget.getWidget() instanceof ClippedWidget )||(widget.getWidget() instanceof MeasuredContentView )) {
					 xmlSerializer.attribute(null, "ContentHeight", String.valueOf(CommonUtil.pixelsToDp(widget.getWidget().getMeasuredHeight())));
					 xmlSerializer.attribute(null, "ContentWidth", String.valueOf(CommonUtil.pixelsToDp(widget.getWidget().getMeasuredWidth())));
				}else if(widget.getWidget() instanceof ScrollContentView)  {
					xmlSerializer.attribute(null, "ContentHeight", String.valueOf(CommonUtil.pixelsToDp(((ScrollContentView) widget.getWidget()).getChildAt(0).getMeasuredHeight())));
					xmlSerializer.attribute(null, "ContentWidth", String.valueOf(CommonUtil.pixelsToDp(((ScrollContentView) widget.getWidget()).getChildAt(0).getMeasuredWidth())));
				} else if(widget instanceof ButtonWidget || widget instanceof LabelWidget || widget instanceof RichTextWidget){
					xmlSerializer.attribute(null, "ContentHeight", String.valueOf(CommonUtil.pixelsToDp(widget.contentHeight)));
					xmlSerializer.attribute(null, "ContentWidth", String.valueOf(CommonUtil.pixelsToDp(widget.contentWidth)));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * For labels, writes the line count of the text view, unwrapping a LinearLayout wrapper to
		 * its first child; other widgets get no attribute.
		 */
		private void writeLineCount(XmlSerializer xmlSerializer ,LuaWidget widget){
				try{
					if(widget instanceof LabelWidget){
						View labelWdg = widget.getWidget();
						if(labelWdg instanceof LinearLayout){
							labelWdg = ((LinearLayout)labelWdg).getChildAt(0);
						}
						xmlSerializer.attribute(null, "numberOfLines", String.valueOf(((TextView)labelWdg).getLineCount()));
					}
				}catch(IOException e){
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * One node per widget, matched by id within its parent's lists. The first captured position
	 * and size are kept as a baseline, and later values that differ are added without repeats to
	 * the varying lists.
	 */
	public class WidgetData{
		public String type;
		public LuaWidget widget=null;
		/**
		 * -1 means not yet captured; the first capture sets the value, and later captures only add
		 * to the varying lists.
		 */
		private int top=-1,left=-1,height=-1,width=-1;
		private Vector<WidgetData> childWidgets= new Vector<WidgetData>();
		private Vector<WidgetData> headerWidgets= new Vector<WidgetData>();
		private Vector<WidgetData> footerWidgets= new Vector<WidgetData>();
		private Vector<Property> properties = new Vector<Property>();
		private String id=null;
		private Rect margin = null,padding = null ;
		private Vector<Double> varyingTops = new Vector<Double>();
		private Vector<Double> varyingLefts= new Vector<Double>();
		private Vector<Double> varyingHeights = new Vector<Double>();
		private Vector<Double> varyingWidths = new Vector<Double>();
		private boolean visibilityChanged = false;
		private boolean hasBeenVisible = false;
		
		/**
		 * Also refreshes id and type; it is called when a node is created and whenever the widget
		 * instance behind an id changes.
		 */
		public void bindWidget(LuaWidget widget){
			this.widget=widget;
			id = (String) widget.getTable("id");
			type = getWidgetType();
		}
		/**
		 * The type string is interned so that the == comparisons with literals below match equal
		 * text. The class tests are ordered so a widget that is both a FlexContainer2 and a
		 * LayoutContainer gets the flex name. Unmatched types are returned unchanged; a type
		 * "Switch", for example, stays "Switch".
		 */
		private String getWidgetType() {
			if(widget==null){
				return "";
			}
			String type = widget.getType().intern();
			if(widget instanceof AlertWidget){
				return "kony.ui.Alert";
			}
			if (type == "Button")
				return "kony.ui.Button";
			else if (type == "Calendar")
				return "kony.ui.Calendar";
			else if (type == "Camera")
				return "kony.ui.Camera";
			else if (type == "CheckBoxGroup")
				return "kony.ui.CheckBoxGroup";
			else if (type == "DataGrid")
				return "kony.ui.DataGrid";
			else if(widget instanceof FlexContainer2)
				return "kony.ui.FlexContainer";
			else if (widget instanceof LayoutContainer)
				return "kony.ui.Form2";
			else if (type == "Image2")
				return "kony.ui.Image2";
			else if (type == "Label")
				return "kony.ui.Label";
			else if (type=="Line")
				return "kony.ui.Line";
			else if (type == "ListBox")
				return "kony.ui.ListBox";
			else if (type == "Map")
				return "kony.ui.Map";
			else if (type == "PickerView")
				return "kony.ui.PickerView";
			else if (type == "RadioButtonGroup")
				return "kony.ui.RadioButtonGroup";
			else if (type == "RichText")
				return "kony.ui.RichText";
			else if (type == "SegmentedUI2")
				return "kony.ui.SegmentedUI2";
			else if (type == "Slider")
				return "kony.ui.Slider";
			else if (type == "TabPane") 
				return "kony.ui.TabPane";
			else if (type == "TextArea2")
				return "kony.ui.TextArea2";
			else if (type == "TextBox2")
				return "kony.ui.TextBox2";
			else if(type=="Browser")
				return "kony.ui.Browser";
			else
				return type;
		}
		
		/**
		 * Chooses the view to measure and returns early if it is missing or hidden. It records the
		 * location only when the parent view is visible, then records height, width, margins and
		 * paddings.
		 */
		private void captureLayout(){
			if(widget==null){
				return;
			}
			String message = "Recording widget "+widget.getTable("id");
			
			LuaWidget parentWidget = widget.getParent();
			LuaWidget parentFormWidget = widget.getFormWidget();
			if(parentWidget != null){
				message += "; PARENT: "+widget.getParent().getTable("id");
			}
			if(parentFormWidget != null){
				message += "; PARENT FORM: "+parentFormWidget.getTable("id");
				Vector<LuaWidget> globalHeaders = ((LayoutContainer)parentFormWidget).getGlobalHeaders();
				if(globalHeaders != null && globalHeaders.size()>0){
					boolean isGlobalHeader = !globalHeaders.contains(widget);
				}
			}
			View currentControl = this.widget.getWidget();
			// outside a flex layout these widgets wrap their real control in a container
			if(!(widget instanceof LayoutContainer) && widget.getParent() != null && widget.getParent().getTable("layoutType") == LuaNil.nil ){
				if(widget instanceof LabelWidget 
						|| widget instanceof ButtonWidget 
						|| widget instanceof ImageWidget 
						|| widget instanceof TextAreaWidget 
						|| widget instanceof TextBoxWidget 
						|| widget instanceof CheckBoxGroupWidget){
					currentControl = ((ViewGroup)currentControl).getChildAt(0);
				}
			}
			
			// A missing or hidden control leaves every earlier value, including margin and
			// padding, untouched.
			if(currentControl== null || currentControl.getVisibility()!=View.VISIBLE){
				return;
			}
			// The parent view is the parent widget's view, or else the form's view, or else the
			// content view.
			View parentControl;
			if(parentWidget != null){
				parentControl = parentWidget.getWidget();
			}else if(parentFormWidget != null){
				parentControl = ((LayoutContainer)parentFormWidget).getFormView();
			}else{
				parentControl = contentView;
			}
			message += "; SIZE:  "+currentControl.getHeight()+" "+currentControl.getWidth();
			if(parentControl != null){
				if(parentControl.getVisibility() == View.VISIBLE){
					captureLocation(currentControl);
				}
			}
			
			// For example, a first capture of height 120 sets height; a later 150 adds 150.0 to
			// varyingHeights; a second 150 is not added again; and a return to 120 adds nothing.
			if(height==-1){
				height = currentControl.getHeight();
			}
			else if(height!=currentControl.getHeight()){
				if(!varyingHeights.contains(new Double(currentControl.getHeight()))){
					varyingHeights.add(new Double(currentControl.getHeight()));	
				}
			}
			
			if(width==-1){
				width = currentControl.getWidth();
			}
			else if(width!=currentControl.getWidth()){
				if(!varyingWidths.contains(new Double(currentControl.getWidth()))){
					varyingWidths.add(new Double(currentControl.getWidth()));	
				}
			}
			
			// Margins and paddings are taken in the order left, top, right, bottom, the order the
			// Rect constructor expects, and are overwritten on each visible capture, so the last
			// one wins.
			if(widget instanceof LayoutContainer == false){
				int[] val = widget.getWidgetViewMargins();
				margin = new Rect(val[0], val[1], val[2], val[3]);
				val = widget.getWidgetViewPaddings();
				padding = new Rect(val[0],val[1],val[2],val[3]);
			}
			
			
		}
		
		
		
		/**
		 * Returns the first node whose id equals key, or null when none does; key must not be
		 * null.
		 */
		private WidgetData findChildData(String key, Vector<WidgetData> list){
			WidgetData result = null;
			int cnt = list.size();
			for(int i=0;i<cnt;i++){
				WidgetData widgetData = list.get(i);
				// Ids are compared by value, so an equal id held in a different instance matches
				// the same entry.
				if(key.equals(widgetData.id)){
					result = widgetData;
					break;
				}
			}
			return result;
		}
		
		/**
		 * A bttomUp of 0 searches from the start, and any other value searches from the end. Keys
		 * are compared by reference, so a literal key matches another literal with the same text
		 * because both are interned.
		 */
		private Object findProperty(String key,int bttomUp){
			Object result=null;
			int cnt = properties.size();
			if(bttomUp==0){// search from the start
				for(int i=0;i<cnt;i++){
					Property prop = properties.get(i);
					if(prop.key==key){
						result = prop;
						break;
					}
				}
			}
			else{
				for(int i=cnt-1;i>0;i--){
					Property prop = properties.get(i);
					if(prop.key==key){
						result = prop;
						break;
					}
				}
			}
			return result;
		}
		
		/**
		 * Captures the layout if the widget is visible, and otherwise flags a visibility change.
		 * It replaces the properties when a non-empty list is passed and gives containers a
		 * default IsVerticalContainer. It then works out the marker flags for the children,
		 * collects the children by widget kind and records them at recordLevel.
		 */
		public void recordTree(int recordLevel, HashMap<String, Object> propertieslist){
			// check if widget is Visible
			if(widget!=null){
				if(widget.getWidget().getVisibility() == View.VISIBLE){
					if(recordMode != 1){
						captureLayout();
						if(!hasBeenVisible){
							hasBeenVisible = true;
							
						}
					}else{
						captureLayout();
					}
				}else{
					visibilityChanged = true;

				}
			}
			// A new non-empty list replaces the earlier properties instead of merging with them,
			// while a null or empty list keeps them.
			if(propertieslist !=null && propertieslist.size() >0){
				properties.clear();
				Property newProp=null; 
				LuaTable newPropertyTable = new LuaTable();
				Iterator <String>iterator = propertieslist.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					newProp = new Property();
					newProp.key = key;
					newProp.value = propertieslist.get(key);
					properties.add(newProp);
				}
			}
			if(widget instanceof LayoutContainer ){
				Object containerLabel = findProperty("IsVerticalContainer",0);
				if(containerLabel==null){
					Property newProp = new Property();
					newProp.key = "IsVerticalContainer";
					newProp.value = new Boolean(true);
					properties.add(newProp);
				}
			}
			
			
			
			// Markers pass down the tree: a widget marked IsHeader or IsHeaderChild gives
			// IsHeaderChild to its children, so the whole subtree under a header is tagged. Only
			// the first matching group applies, checked in the order header, footer, segment
			// template, tab template.
			HashMap<String, Object> childPropertiesList = new HashMap<String, Object>();
			if(propertieslist != null && propertieslist.size() > 0){
				if (propertieslist.containsKey("IsHeader") || propertieslist.containsKey("IsHeaderChild")) {
					childPropertiesList.put("IsHeaderChild", new Boolean(true));
				} else if (propertieslist.containsKey("IsFooter") || propertieslist.containsKey("IsFooterChild")) {
					childPropertiesList.put("IsFooterChild", new Boolean(true));
				} else if (propertieslist.containsKey("IsSegmentTemplate") || propertieslist.containsKey("IsSegmentTemplateChild")) {
					childPropertiesList.put("IsSegmentTemplateChild", new Boolean(true));
				} else if (propertieslist.containsKey("IsTabTemplate") || propertieslist.containsKey("IsTabTemplateChild")){
					childPropertiesList.put("IsTabTemplateChild", new Boolean(true));
				}
			}
			ArrayList<LuaWidget> headers = new ArrayList<LuaWidget>();
			ArrayList<LuaWidget> footers = new ArrayList<LuaWidget>();
			ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();

			// A form contributes its headers, body children and footers separately, and each is
			// recorded into its own list.
			if(widget instanceof LayoutContainer){
				
				LayoutContainer parentFormwidget = (LayoutContainer) widget;
				Vector<LuaWidget> globalHeaders = parentFormwidget.getHeaderWidgets();
				if(globalHeaders!=null && globalHeaders.size() > 0){
					for(int headerWdgIndex=0; headerWdgIndex<globalHeaders.size(); headerWdgIndex++){
						headers.add(globalHeaders.get(headerWdgIndex));
					}
				}
			
				Vector<LuaWidget> ChildWidgets = parentFormwidget.getFormChildWidgets();
				if(ChildWidgets!=null && ChildWidgets.size() > 0){
					for(int childWdgIndex=0; childWdgIndex < ChildWidgets.size(); childWdgIndex++){
						children.add(ChildWidgets.get(childWdgIndex));
					}
				}
			
				Vector<LuaWidget> globalFooters = ((LayoutContainer) parentFormwidget)
						.getFooterWidgets();
				if(globalFooters!=null && globalFooters.size() > 0){
					for(int footerWdgIndex=0; footerWdgIndex<globalFooters.size(); footerWdgIndex++){
						footers.add(globalFooters.get(footerWdgIndex));
					}
				}
				
			
			}else if(widget!= null && widget.getType().intern() == "SegmentUI2"){
				List<LuaWidget> segClonedRowTemplate = new ArrayList<LuaWidget>();
				if (widget instanceof ScrollEventDispatcher) {
					segClonedRowTemplate = ((ScrollEventDispatcher)widget).getClonedRowTemplates();
				} else {
					segClonedRowTemplate = ((SegmentWidget)widget).getClonedRowTemplates();
				}
				if(segClonedRowTemplate != null){
					int cnt = segClonedRowTemplate.size();
					for(int templateIndx=0;templateIndx<cnt;templateIndx++){
						LuaWidget CloneTemplate = segClonedRowTemplate.get(templateIndx);
						if((childPropertiesList.get("IsSegmentTemplate")) == null){
							childPropertiesList.put("IsSegmentTemplate", new Boolean(true));
						}
						if(!children.contains(CloneTemplate)){
							children.add(CloneTemplate);
						}
						boolean isTemplateAdded = false;
						int childWdgCnt = children.size();
						for( int childsIndx=0;childsIndx<childWdgCnt;childsIndx++){
							if(CloneTemplate == children.get(childsIndx)){
								isTemplateAdded = true;
								break;
							}
						}
						if(!isTemplateAdded){
							children.add(CloneTemplate);
						}
					}
				}
			}else if(widget!= null && widget.getType().intern() == "TabPane") {
				TabPaneWidget tabwidget = (TabPaneWidget)widget;
				
				ArrayList<LuaWidget> tabinfo = tabwidget.getChildWidgets();
				
				int count = tabinfo.size();
				
				if(count > 0){
					if(!childPropertiesList.containsKey("IsTabTemplate")){
						childPropertiesList.put("IsTabTemplate", new Boolean(true));
					}
					for(int i = 0 ; i < count ; i++){
						children.add(tabinfo.get(i));
					}
				}
			}else if(widget!= null && widget.getType().intern() == "Calendar"){
				
				List<LuaWidget> calClonedTemplate = new ArrayList<LuaWidget>();
				
					calClonedTemplate = ((CalendarWidget)widget).getClonedTemplates();
				
				if(calClonedTemplate != null){
					int cnt = calClonedTemplate.size();
					for(int templateIndx=0;templateIndx<cnt;templateIndx++){
						LuaWidget CloneTemplate = calClonedTemplate.get(templateIndx);
						if((childPropertiesList.get("IsCalendarTemplate")) == null){
							childPropertiesList.put("IsCalendarTemplate", new Boolean(true));
						}
						if(!children.contains(CloneTemplate)){
							children.add(CloneTemplate);
						}
						boolean isTemplateAdded = false;
						int childWdgCnt = children.size();
						for( int childsIndx=0;childsIndx<childWdgCnt;childsIndx++){
							if(CloneTemplate == children.get(childsIndx)){
								isTemplateAdded = true;
								break;
							}
						}
						if(!isTemplateAdded){
							children.add(CloneTemplate);
						}
					}
				}
			}else if(widget instanceof FlexContainer2){
				children = ((FlexContainer2)widget).getFlexChildren();
			}
			// Children are always recorded, but headers and footers exist only for forms.
			recordChildren(children, recordLevel, childPropertiesList,childWidgets);
			if(headers.size() != 0){
				recordChildren(headers, recordLevel, childPropertiesList,headerWidgets);
			}
			if(footers.size() != 0){
				recordChildren(footers, recordLevel, childPropertiesList,footerWidgets);
			}
		}
		
		/**
		 * Creates or reuses a node for each widget in the list. A recordLevel other than 1 or -1
		 * creates and binds the nodes but records nothing in them.
		 */
		private void recordChildren(ArrayList<LuaWidget> childWidgets, int recordLevel, HashMap<String, Object> childPropertiesList,Vector<WidgetData> widgetDataObject) {
			for(int i=0; i< childWidgets.size(); i++){
				LuaWidget childWidget = childWidgets.get(i);
				// A child is matched to its earlier record by id within the list it goes into,
				// whether children, headers or footers.
				WidgetData childData = findChildData(childWidget.getTable("id").toString(), widgetDataObject);
				// New nodes are appended in the order they are first seen, which fixes their order
				// in the output.
				if(childData == null ){
					childData = new WidgetData();
					childData.bindWidget(childWidget);
					widgetDataObject.add(childData);
				}
				if(childData.widget !=childWidget){
					childData.bindWidget(childWidget);
				}
				// level 1 records the next layer only for themselves (level 0);
				// level -1 records the whole subtree.
				if(recordLevel ==1){
					childData.recordTree(0,childPropertiesList);
				}
				else if(recordLevel ==-1 ){
					childData.recordTree(-1,childPropertiesList);
				}
			}
		}

		/**
		 * The position is taken relative to the parent through getLeft and getTop; any exception
		 * is swallowed, so the stored location stays as it was.
		 */
		private void captureLocation( View childWidget){
			try{
				int[] loc1;
				loc1 = new int[2];
				childWidget.getLocationInWindow(loc1);
				int wdgLeft = childWidget.getLeft();
				int wdgTop = childWidget.getTop();
				// these controls sit inside a wrapper, so add the wrapper's offset
				if(childWidget instanceof LabelControlView || childWidget instanceof ButtonControlView|| childWidget instanceof ImageControlView
						|| childWidget instanceof ClippedControlView || childWidget instanceof SkinnedTextWidget || childWidget instanceof CheckBoxControlView ){
					wdgLeft += ((View)childWidget.getParent()).getLeft();
					wdgTop += ((View)childWidget.getParent()).getTop();
				}
				// Same rule as for size: the first value is the baseline, and later distinct
				// values are collected once each.
				if(left==-1){
					left = wdgLeft;
				}else
				if (left!=wdgLeft){
					if(!varyingLefts.contains(new Double(wdgLeft))){
						varyingLefts.add(new Double(wdgLeft));	
					}
					
				}
				if(top==-1){
					top = wdgTop;
				}else
				if (top!=wdgTop){
					if(!varyingTops.contains(new Double(wdgTop))){
						varyingTops.add(new Double(wdgTop));	
					}
				}
			}catch(Exception e){
			}
		}
		
	}
	
	/**
	 * A key and value pair written as a Property element with Key and Value children; the value is
	 * written with toString.
	 */
	public class Property{
		public String key;
		public Object value;
	}
	
	
}
