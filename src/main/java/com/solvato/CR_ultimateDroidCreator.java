/*
 * Builds a screen at runtime from a JSON list of element descriptions, placing labels, buttons,
 * images, maps, web pages, text fields, sliders, switches, a list table and videos at positions
 * scaled from a 320 by 568 design grid to the device display. onCreateView measures the display,
 * inflates the layout and calls parseScreenData, which creates one view per element, adds it to
 * scrollContainer and tags most of them with 1000 plus the element's index in childItems, so later
 * code can find an element's view by index. Button taps go through buttonClicked, which can open
 * another screen, store element values in preferences through saveDataToDevice, or post them as
 * multipart form data through sendDataAndImagesToURL and multipartRequest. A table element's rows
 * come from the screen's "childItems" JSON through parseTableItemData and ChildItemAdapter. Map
 * views are kept in mapViews so the fragment can pass its lifecycle calls on to them.
 */
package com.solvato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose views are built from screenData; it relies on inherited members such as
 * screenData, fragmentName, showAlert, hideProgress, loadScreenObject and
 * canLoadDocumentInWebView, which it uses throughout.
 */
public class CR_ultimateDroidCreator extends BT_fragment implements AbsListView.OnScrollListener {

    /**
     * Saved state received by onCreateView, passed to each MapView's onCreate in parseScreenData;
     * it is null when the screen is created for the first time.
     */
    private Bundle bundle;
    /**
     * Created on the first table parse and then reused; it reads tableItems at each call, so
     * refilling that list and notifying the adapter is enough to refresh the rows.
     */
    ChildItemAdapter childItemAdapter;
    /**
     * Set to true at the end of onCreateView, after parseScreenData has built the views.
     */
    boolean didCreate = false;
    /**
     * Set to true when parseScreenData or parseTableItemData has found an items array.
     */
    boolean didLoadData = false;

    /**
     * One BT_item per entry of the elements array, in array order. An element at index i has its
     * view tagged i + 1000, and buttons pass i to buttonClicked, so this list and the view tags
     * must stay in the same order.
     */
    ArrayList<BT_item> childItems = null;
    /**
     * Looked up from R.id.containerView in parseScreenData when it is still null.
     */
    private RelativeLayout theContainer;
    /**
     * Display width divided by 320; multiplies every horizontal size and offset from the JSON. A
     * 1080-pixel-wide display gives 3.375.
     */
    private float widthConversion = 0;
    /**
     * Display height divided by 568; multiplies every vertical size and offset. A 1920-pixel-high
     * display gives about 3.38, so the two factors differ when the display's shape differs from
     * 320 by 568.
     */
    private float heightConversion = 0;

    /**
     * Outer scroll view; a slider sets its overscroll mode while the slider is being dragged.
     */
    private ScrollView scrollView = null;
    private HorizontalScrollView horizontalScrollView = null;
    private View thisScreensView;

    /**
     * Parent of every element view; all findViewWithTag lookups in this class search it, so a
     * tagged view must be added here to be found later.
     */
    private RelativeLayout scrollContainer;
    /**
     * Rows shown by the table element, refilled by parseTableItemData and read by
     * ChildItemAdapter.
     */
    private ArrayList<BT_item> tableItems = null;
    /**
     * ListView of the table element; a second table element in the same list would replace this
     * reference with its own ListView.
     */
    private ListView theTable = null;

    /**
     * Table style values read from the table element's JSON in parseScreenData and applied to the
     * ListView there or to each row in ChildItemAdapter.getView.
     */
    String listBackgroundColor = "";
    String listRowBackgroundColor = "";
    String listRowSelectionStyle = "";
    String listTitleFontColor = "";
    String listRowSeparatorColor = "";
    /**
     * Applied in getView as the title view's height in pixels, through TextView.setHeight.
     */
    int listRowHeight = 0;
    int listTitleHeight = 0;
    /**
     * Applied in getView as the title text size in scaled pixels; a value of 0 or less skips the
     * second size call there.
     */
    int listTitleFontSize = 0;
    /**
     * Position of the last tapped table row, set only when rows act as buttons.
     */
    int selectedIndex = -1;

    /**
     * Row position passed to setSelectionFromTop each time parseTableItemData sets the table's
     * adapter.
     */
    int currentFirstVisibleItem = -1;

    /**
     * True only when the table element's "elementTableRowAsButtons" equals "1"; while false, row
     * taps do nothing.
     */
    private boolean elementTableRowAsButtons = false;

    // The screen's maps, which are handed the screen's lifecycle as a MapView needs.
    private ArrayList<MapView> mapViews = new ArrayList<MapView>();

    /**
     * Measures the display, derives the two scale factors, inflates the layout and finds the
     * scroll views before parseScreenData runs, because parseScreenData sizes every element with
     * the factors and adds every view to scrollContainer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");
        // Kept for the MapView instances created during parseScreenData, which need the saved
        // state in their onCreate.
        bundle = savedInstanceState;
        Point size = new Point();
        WindowManager windowManager = getActivity().getWindowManager();
        int measuredWidth = 0;
        int measuredHeight = 0;

        // Display.getSize exists from API level 13 (HONEYCOMB_MR2); older devices fall back to
        // getWidth and getHeight. Both give the display size in pixels.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            windowManager.getDefaultDisplay().getSize(size);
            measuredWidth = size.x;
            measuredHeight = size.y;
        }
        else
        {
            Display display = windowManager.getDefaultDisplay();
            measuredWidth = display.getWidth();
            measuredHeight = display.getHeight();
        }

        // Worked example on a 720 by 1280 display: the factors are 2.25 and about 2.254, so an
        // element at left 10, top 100, width 300, height 40 is placed with margins 22 and 225 and
        // sized 675 by 90 pixels.
        widthConversion = measuredWidth / 320f;
        heightConversion = measuredHeight / 568f;

        // Inflated without attaching to container; the fragment returns this view and the
        // framework attaches it.
        thisScreensView = inflater.inflate(R.layout.cr_ultimate_droid, container, false);

        // Fresh lists for each view creation, so a screen rebuilt after onDestroyView starts with
        // no items from its previous views.
        tableItems = new ArrayList<BT_item>();
        childItems = new ArrayList<BT_item>();

        scrollView = thisScreensView.findViewById(R.id.scrollView);
        horizontalScrollView = thisScreensView.findViewById(R.id.horizontalScrollView);
        scrollContainer = thisScreensView.findViewById(R.id.scrollContainer);

        // Builds all element views; it needs thisScreensView, scrollContainer and the scale
        // factors set above.
        parseScreenData();
        didCreate = true;
        return thisScreensView;
    }

    /**
     * A MapView has to be handed the host's lifecycle calls; resuming happens after the fragment's
     * own resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        for(MapView mapView : mapViews)
        {
            mapView.onResume();
        }
    }

    @Override
    public void onPause()
    {
        // Maps are paused before the fragment's own pause, the reverse of the order used when
        // resuming.
        for(MapView mapView : mapViews)
        {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Each map writes its state into the same outState bundle, which comes back as
        // savedInstanceState and is then handed to the maps' onCreate.
        super.onSaveInstanceState(outState);
        for(MapView mapView : mapViews)
        {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Lets each map release memory when the system asks the fragment to.
        for(MapView mapView : mapViews)
        {
            mapView.onLowMemory();
        }
    }

    // The maps go with the screen's views, which are made again when the screen comes back.
    @Override
    public void onDestroyView()
    {
        // Each map is destroyed along with the view it sits in.
        for(MapView mapView : mapViews)
        {
            mapView.onDestroy();
        }
        // Emptied so the lifecycle calls above no longer reach destroyed maps and the next view
        // creation starts a new list.
        mapViews.clear();
        super.onDestroyView();
    }

    /**
     * Reads the screen's elements, turns each into an Android view sized and placed with the scale
     * factors, and adds it to scrollContainer. Any exception ends the loop through the catch at
     * the end; views added before it stay on screen, and the progress indicator is hidden in both
     * cases.
     */
    public void parseScreenData()
    {
        BT_debugger.showIt(fragmentName + ":parseScreenData");

        // The "elements" value may arrive as an encoded string; the replacements below turn it
        // into JSON array text.
        String theJSONString = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "elements", "");
        // The order of these replacements matters. Real quotes are stripped first so that the ##
        // markers become the only quotes; running the ## step first would have its output removed
        // again. With this order, &&##k##:1%% becomes {"k":1}, and &#34; becomes an escaped quote
        // inside a string value.
        theJSONString = theJSONString.replace("\"", "");
        theJSONString = theJSONString.replace("##", "\"");
        theJSONString = theJSONString.replace("&#34;", "\\\"");
        theJSONString = theJSONString.replace("&&", "{");
        theJSONString = theJSONString.replace("%%", "}");
        BT_debugger.showIt(fragmentName + ": new theJSONString = " + theJSONString);

        // theContainer is only filled in here, from the inflated view, when it is still null.
        if(theContainer == null)
        {
            BT_debugger.showIt(fragmentName + ": theContainer is null - resetting");
            theContainer = thisScreensView.findViewById(R.id.containerView);
        }

        try
        {
            // Cleared so indexes restart at 0 and line up with the tags given from 1000 upwards
            // below.
            childItems.clear();
            JSONArray items = null;

            // An empty string leads to reading "elements" as a JSONArray straight from the
            // screen's JSON; if that key is missing too, items stays null and the error alert
            // below is shown.
            if(theJSONString.length() < 1)
            {
                // JSON for this screen wasn't included in jsonString
                // check bt_config screenData for elements of this screen
                if(this.screenData.getJsonObject().has("elements"))
                {
                    items = this.screenData.getJsonObject().getJSONArray("elements");
                }
            }
            else
            {
                items  = new JSONArray(theJSONString);
            }

            if(items != null)
            {
                BT_debugger.showIt(fragmentName + ": items count = " + items.length());

                // Tag counter: the element at index i gets tag 1000 + i. It is raised once for
                // each element the loop reaches, whatever its type, so tags stay aligned with
                // childItems even for types that set no tag.
                int elementCounter = 1000;
                float alphaVal = 0;

                for(int i = 0; i < items.length(); i++)
                {
                    // getJSONObject throws if an entry is not an object, which ends the loop
                    // through the outer catch.
                    JSONObject tmpJson = items.getJSONObject(i);
                    BT_item tmpItem = new BT_item();

                    if(tmpJson.has("itemId"))
                    {
                        tmpItem.setItemId(tmpJson.getString("itemId"));
                    }

                    if(tmpJson.has("itemType"))
                    {
                        tmpItem.setItemType(tmpJson.getString("itemType"));
                    }

                    // The item joins childItems before its view is built, so an element of an
                    // unknown type still takes its index.
                    tmpItem.setJsonObject(tmpJson);
                    this.childItems.add(tmpItem);

                    BT_debugger.showIt(fragmentName + ": found item of type:" + tmpItem.getItemType());

                    // Numbers are read as strings and parsed; defaults are 0 for size and
                    // position, 12 for the font size and 1 for alpha. A value that is not a number
                    // throws and ends parsing through the outer catch.
                    double elementHeight = Double.parseDouble(BT_strings.getJsonPropertyValue(tmpJson, "elementHeight", "0"));
                    double elementWidth = Double.parseDouble(BT_strings.getJsonPropertyValue(tmpJson, "elementWidth", "0"));
                    double elementTop = Double.parseDouble(BT_strings.getJsonPropertyValue(tmpJson, "elementTop", "0"));
                    double elementLeft = Double.parseDouble(BT_strings.getJsonPropertyValue(tmpJson, "elementLeft", "0"));
                    double elementFontSize = Double.parseDouble(BT_strings.getJsonPropertyValue(tmpJson, "elementFontSize", "12"));
                    alphaVal = Float.parseFloat(BT_strings.getJsonPropertyValue(tmpJson, "elementAlpha", "1"));
                    String elementText = BT_strings.getJsonPropertyValue(tmpJson, "elementText", "");
                    String elementBackgroundColor = BT_strings.getJsonPropertyValue(tmpJson, "elementBackgroundColor", "#FFFFFF");
                    String elementFontColor = BT_strings.getJsonPropertyValue(tmpJson, "elementFontColor", "#000000");
                    String elementImage = BT_strings.getJsonPropertyValue(tmpJson, "elementImage", "");

                    // An alpha above 1 is read as a percentage: 50 becomes 0.5 and 100 becomes
                    // 1.0, while 0.5 or 1 are used as they are.
                    if(alphaVal > 1)
                    {
                        alphaVal = alphaVal/100;
                    }

                    // The casts truncate, so scaled sizes and margins round down to whole pixels.
                    elementWidth = (int) (this.widthConversion * elementWidth);
                    elementHeight = (int) (this.heightConversion * elementHeight);
                    int marginTop = (int) (this.heightConversion * elementTop);
                    int marginLeft = (int) (this.widthConversion * elementLeft);

                    // RelativeLayout parameters with only left and top margins place the element
                    // at that pixel offset from scrollContainer's top-left corner.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)elementWidth, (int)elementHeight);
                    lp.setMargins(marginLeft, marginTop, 0, 0);

                    String elementType = tmpItem.getItemType();

                    BT_debugger.showIt(fragmentName + ": adding element (" + elementType + ") to screen at position:" + marginLeft + "," + marginTop);

                    // Types are matched ignoring case; a type that matches no branch gets no view
                    // but still uses up a tag number.
                    if(elementType.equalsIgnoreCase("label"))
                    {
                        TextView thisElement = new TextView(this.getActivity());
                        thisElement.setLayoutParams(lp);
                        thisElement.setText(elementText);
                        thisElement.setTag(elementCounter);
                        thisElement.setTextColor(BT_color.getColorFromHexString(elementFontColor));
                        thisElement.setBackgroundColor(BT_color.getColorFromHexString(elementBackgroundColor));

                        // The int is widened to the float setTextSize, which uses scaled pixels;
                        // font sizes are not multiplied by the scale factors.
                        thisElement.setTextSize((int) elementFontSize);
                        thisElement.setAlpha(alphaVal);
                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("button"))
                    {
                        Button thisElement = new Button(getActivity());
                        thisElement.setLayoutParams(lp);
                        // Buttons read the font colour again with their own default, so a button
                        // without "elementFontColor" gets #385487 rather than black.
                        String buttonFontColor = BT_strings.getJsonPropertyValue(tmpJson, "elementFontColor", "#385487");

                        thisElement.setTag(elementCounter);
                        thisElement.setAlpha(alphaVal);
                        thisElement.setText(elementText);

                        thisElement.setTextSize((int) elementFontSize);
                        thisElement.setBackgroundColor(BT_color.getColorFromHexString(elementBackgroundColor));

                        thisElement.setTextColor(BT_color.getColorFromHexString(buttonFontColor));

                        // The element's index in childItems, captured for the click handler; the
                        // fourth element has counter 1003 and index 3.
                        final int arrayIndex = elementCounter - 1000;

                        thisElement.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                buttonClicked(arrayIndex);
                            }
                        });

                        if (elementImage.length() > 0)
                        {
                            // For an http path not yet cached, getImage waits here for the
                            // download to finish before the button is built; when it finds nothing
                            // it returns null and the button is left with no background.
                            Drawable thisImage = getImage(elementImage);
                            thisElement.setBackgroundDrawable(thisImage);
                        }

                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("image"))
                    {
                        ImageView thisElement = new ImageView(getActivity());

                        thisElement.setLayoutParams(lp);
                        thisElement.setTag(elementCounter);
                        thisElement.setAlpha(alphaVal);
                        thisElement.setBackgroundColor(BT_color.getColorFromHexString(elementBackgroundColor));

                        // The image is drawn on top of the background colour, which shows through
                        // any transparent parts.
                        if(elementImage.length() > 0)
                        {
                            Drawable thisImage = getImage(elementImage);
                            thisElement.setImageDrawable(thisImage);
                        }
                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("map"))
                    {
                        BT_debugger.showIt(fragmentName + ": adding mapView...");

                        // The map view gets no tag, so nothing in this class reads a value from
                        // it.
                        MapView thisElement = new MapView(getActivity());
                        BT_debugger.showIt(fragmentName + ": setting layoutparams");
                        thisElement.setLayoutParams(lp);

                        BT_debugger.showIt(fragmentName + ": initialize");
                        // Initializes the maps library so CameraUpdateFactory can be used below;
                        // onCreate with the saved bundle must run before the map is used.
                        MapsInitializer.initialize(this.getActivity());
                        thisElement.onCreate(bundle);
                        // Registered so the fragment's lifecycle calls reach this map and
                        // onDestroyView can destroy it.
                        mapViews.add(thisElement);

                        BT_debugger.showIt(fragmentName + ": adding to view");
                        scrollContainer.addView(thisElement);

                        BT_debugger.showIt(fragmentName + ": getting GoogleMap ref");
                        GoogleMap map = thisElement.getMap();

                        BT_debugger.showIt(fragmentName + ": set location enabled");
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                        // Turns on the my-location layer while hiding its button; the layer needs
                        // a location permission granted to the app.
                        map.setMyLocationEnabled(true);

                        BT_debugger.showIt(fragmentName + ": set lon/lat/zoom");
                        // Zoom defaults to 10 and the coordinates to 0, 0; the zoom must parse as
                        // a whole number.
                        int elementMapZoomLevel = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementMapZoomLevel", "10"));
                        double elementMapLatitude = Double.parseDouble(BT_strings.getJsonPropertyValue(tmpJson, "elementMapLatitude", "0"));
                        double elementMapLongitude = Double.parseDouble(BT_strings.getJsonPropertyValue(tmpJson, "elementMapLongitude", "0"));

                        BT_debugger.showIt(fragmentName + ": animate camera");
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(elementMapLatitude, elementMapLongitude), elementMapZoomLevel);
                        // Moves the camera with an animation from the map's starting view to the
                        // configured point and zoom.
                        map.animateCamera(cameraUpdate);
                    }
                    else if(elementType.equalsIgnoreCase("web"))
                    {
                        // The web view gets no tag and getFormFieldValue has no branch for "web",
                        // so its content is never saved or sent.
                        WebView thisElement = new WebView(getActivity());

                        thisElement.setLayoutParams(lp);
                        thisElement.setBackgroundColor(BT_color.getColorFromHexString(elementBackgroundColor));

                        // Scale 0 leaves the initial zoom to the WebView; attemptZoom below may
                        // replace it with 100 percent.
                        thisElement.setInitialScale(0);
                        thisElement.getSettings().setJavaScriptEnabled(true);
                        thisElement.getSettings().setSupportZoom(true);
                        thisElement.getSettings().setBuiltInZoomControls(true);

                        String elementWebUrl = BT_strings.getJsonPropertyValue(tmpJson, "elementWebUrl", "");
                        // The page is requested here, before the zoom setting and the
                        // WebViewClient below are applied.
                        thisElement.loadUrl(elementWebUrl);

                        // "1", like the screen's other flags, or "true" in any case sets the
                        // initial scale to 100; the default "0" leaves it at 0, the WebView default.
                        String elementWebAttemptZoom = BT_strings.getJsonPropertyValue(tmpJson, "elementWebAttemptZoom", "0");
                        boolean attemptZoom = elementWebAttemptZoom.equals("1") || Boolean.parseBoolean(elementWebAttemptZoom);
                        if(attemptZoom)
                        {
                            thisElement.setInitialScale(100);
                        }

                        thisElement.setWebViewClient(new WebViewClient()
                        {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, String url)
                            {
                                // Returning false lets the WebView load the URL itself; returning
                                // true keeps it on the current page.
                                boolean ret = false;

                                // canLoadDocumentInWebView decides which URLs stay inside the web
                                // view; the rest are offered to other apps through a chooser.
                                if(canLoadDocumentInWebView(url))
                                {
                                    ret = false;
                                }
                                else
                                {
                                    try
                                    {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        // If no app can handle the URL, starting the chooser
                                        // throws, and the catch shows the no-app alert instead.
                                        startActivity(Intent.createChooser(i, getString(R.string.openWithWhatApp)));
                                    }
                                    catch (Exception e)
                                    {
                                        BT_debugger.showIt(fragmentName + ": Error launching native app for url: " + url);
                                        showAlert(getString(R.string.noNativeAppTitle), getString(R.string.noNativeAppDescription));
                                    }
                                    // Set whether or not another app opened, so the web view does
                                    // not also try to load the URL.
                                    ret = true;
                                }
                                return ret;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                BT_debugger.showIt(fragmentName + ":onPageFinished finished Loading: " + url);
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                // A load error shows the generic error alert as well as logging
                                // the failing URL.
                                showAlert(getString(R.string.errorTitle), getString(R.string.errorLoadingScreen));
                                BT_debugger.showIt(fragmentName + ":onReceivedError ERROR loading url: " + failingUrl + " Description: " + description);
                            }
                        });

                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("textField"))
                    {
                        // Tagged so getFormFieldValue can find it and read the typed text as a
                        // form value.
                        EditText thisElement = new EditText(getActivity());

                        thisElement.setLayoutParams(lp);
                        thisElement.setTag(elementCounter);
                        thisElement.setTextSize((int) elementFontSize);
                        thisElement.setAlpha(alphaVal);

                        String placeholder = BT_strings.getJsonPropertyValue(tmpJson, "elementTextPlaceholder", "");
                        thisElement.setHint(placeholder);

                        thisElement.setBackgroundColor(BT_color.getColorFromHexString(elementBackgroundColor));
                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("textView"))
                    {
                        // A multi-line text element, also read as a form value through its tag.
                        EditText thisElement = new EditText(getActivity());

                        thisElement.setLayoutParams(lp);
                        thisElement.setTag(elementCounter);
                        thisElement.setTextSize((int) elementFontSize);
                        thisElement.setAlpha(alphaVal);

                        String placeholder = BT_strings.getJsonPropertyValue(tmpJson, "elementTextPlaceholder", "");
                        thisElement.setHint(placeholder);

                        String elementTextViewEditable = BT_strings.getJsonPropertyValue(tmpJson, "elementTextViewEditable", "1");
                        // Only "0" makes it read-only: removing the key listener stops typing and
                        // disabling it stops focus and editing; any other value leaves it
                        // editable.
                        if(elementTextViewEditable.equalsIgnoreCase("0"))
                        {
                            thisElement.setKeyListener(null);
                            thisElement.setEnabled(false);
                        }

                        // Turns off single-line mode so the text can wrap onto several lines.
                        thisElement.setSingleLine(false);
                        thisElement.setMaxLines(0);

                        thisElement.setBackgroundColor(BT_color.getColorFromHexString(elementBackgroundColor));
                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("slider"))
                    {
                        // Final so the listener below can use it; it is tagged so
                        // getFormFieldValue can read its value.
                        final SeekBar thisElement = new SeekBar(getActivity());
                        thisElement.setEnabled(true);
                        thisElement.setLayoutParams(lp);
                        thisElement.setAlpha(alphaVal);
                        // Keeps the seek bar at least as tall as the scaled element height.
                        thisElement.setMinimumHeight((int)elementHeight);

                        // Worked example: with minimum 10, maximum 50 and default 30, the SeekBar
                        // runs from 0 to 40 and starts at 20, and the shown value is progress plus
                        // 10. Defaults are 0, 100 and 50.
                        final int min = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementSliderMinimum", "0"));
                        final int max = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementSliderMaximum", "100"));
                        final int def = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementSliderDefault", "50"));

                        thisElement.setMax(max-min);
                        thisElement.setProgress(def-min);

                        thisElement.setTag(elementCounter);

                        // The listener is set after setProgress, so setting the starting value
                        // does not run a slider action.
                        thisElement.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {

                                // The action is read from the JSON on each change; an empty or
                                // unknown action does nothing.
                                String elementSliderAction = BT_strings.getJsonPropertyValue(tmpJson, "elementSliderAction", "");
                                if(elementSliderAction.equalsIgnoreCase("changeLabel"))
                                {
                                    String elementSliderLabel = BT_strings.getJsonPropertyValue(tmpJson, "elementSliderLabel", "");

                                    // Every element whose itemId matches elementSliderLabel,
                                    // ignoring case, has its view found by index plus 1000 and
                                    // gets the slider's value as text; the view is read as a
                                    // TextView, which labels, buttons and text fields all are.
                                    for(int j = 0; j < childItems.size(); j++)
                                    {
                                        BT_item tmpElement = childItems.get(j);
                                        if(tmpElement.getItemId().equalsIgnoreCase(elementSliderLabel))
                                        {
                                            TextView labelToChange = scrollContainer.findViewWithTag(j + 1000);

                                            String newVal = "" + (progress+min);
                                            labelToChange.setText(newVal);
                                        }
                                    }
                                }
                                else if(elementSliderAction.equalsIgnoreCase("saveToPref"))
                                {
                                    // The value is stored under elementSliderPrefName on every
                                    // change, so the preference holds the last position reached.
                                    String elementSliderPrefName = BT_strings.getJsonPropertyValue(tmpJson, "elementSliderPrefName", "");
                                    String newVal = "" + (progress+min);
                                    BT_strings.setPrefString(elementSliderPrefName, newVal);
                                }
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Turns off overscroll on the outer scroll view once a drag on the
                                // slider begins.
                                scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
                                BT_debugger.showIt(fragmentName + ": seekBar onStartTrackingTouch");
                            }

                            public void onStopTrackingTouch(SeekBar seekBar) {
                                BT_debugger.showIt(fragmentName + ": seekBar onStopTrackingTouch");
                            }
                        });
                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("switch"))
                    {
                        // Tagged so getFormFieldValue can read its state as "1" or "0".
                        Switch thisElement = new Switch(getActivity());

                        thisElement.setLayoutParams(lp);
                        // As with the web zoom flag, "1" or "true" turns the switch on.
                        String elementSwitchStateValue = BT_strings.getJsonPropertyValue(tmpJson, "elementSwitchState", "0");
                        boolean elementSwitchState = elementSwitchStateValue.equals("1") || Boolean.parseBoolean(elementSwitchStateValue);

                        thisElement.setChecked(elementSwitchState);
                        thisElement.setTag(elementCounter);
                        thisElement.setAlpha(alphaVal);

                        // The on-tint colour is applied as the view's highlight colour and the
                        // thumb-tint colour as its background colour; each is skipped when empty.
                        String elementOnTintColor = BT_strings.getJsonPropertyValue(tmpJson, "elementOnTintColor", "");
                        if(elementOnTintColor.length() > 0)
                        {
                            thisElement.setHighlightColor(BT_color.getColorFromHexString(elementOnTintColor));
                        }

                        String elementThumbTintColor = BT_strings.getJsonPropertyValue(tmpJson, "elementThumbTintColor", "");
                        if(elementThumbTintColor.length() > 0)
                        {
                            thisElement.setBackgroundColor(BT_color.getColorFromHexString(elementThumbTintColor));
                        }

                        scrollContainer.addView(thisElement);
                    }
                    else if(elementType.equalsIgnoreCase("table"))
                    {
                        // The table replaces theTable and tableItems, which parseTableItemData and
                        // ChildItemAdapter then use.
                        theTable = new ListView(getActivity());
                        theTable.setLayoutParams(lp);

                        tableItems = new ArrayList<BT_item>();

                        this.listBackgroundColor = BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowBackgroundColor", "clear");
                        this.listRowBackgroundColor = BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowBackgroundColor", "clear");
                        this.listRowSelectionStyle = BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowSelectStyle", "");
                        listTitleFontColor = BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowFontColor", "#999999");
                        listRowSeparatorColor = BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowSeparatorColor", "#999999");
                        // Row height defaults to 70 and font size to 25; each must parse as a
                        // whole number.
                        listRowHeight = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowHeight", "70"));
                        listTitleHeight = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowHeight", "60"));
                        listTitleFontSize = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementTableFontSize", "25"));

                        if(listBackgroundColor.length() > 0)
                        {
                            theTable.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
                        }

                        // The default separator colour is #999999, so the one-pixel divider is
                        // skipped only when the value is given as an empty string.
                        if(listRowSeparatorColor.length() > 0)
                        {
                            ColorDrawable dividerColor = new ColorDrawable(BT_color.getColorFromHexString(listRowSeparatorColor));
                            theTable.setDivider(dividerColor);
                            theTable.setDividerHeight(1);
                        }

                        String elementTableRowAsButtonsValue = BT_strings.getJsonPropertyValue(tmpJson, "elementTableRowAsButtons", "");
                        String elementTablePreventScrolling = BT_strings.getJsonPropertyValue(tmpJson, "elementTablePreventScrolling", "");
                        // Only "1", ignoring case, makes rows act as buttons; any other value,
                        // including "true", leaves taps ignored.
                        if(elementTableRowAsButtonsValue.equalsIgnoreCase("1"))
                        {
                            elementTableRowAsButtons = true;
                        }
                        else
                        {
                            elementTableRowAsButtons = false;
                        }

                        if(elementTablePreventScrolling.equalsIgnoreCase("1"))
                        {
                            theTable.setScrollContainer(false);
                        }

                        // theTable must be set before parseTableItemData runs, because that method
                        // gives it its click listener and adapter; an empty string makes it read
                        // rows from the screen's "childItems".
                        scrollContainer.addView(theTable);
                        parseTableItemData("");
                    }
                    else if(elementType.equalsIgnoreCase("video"))
                    {
                        // The video view is not tagged, so its content is never saved or sent.
                        Cr_videoView thisElement = new Cr_videoView(getActivity());

                        thisElement.setLayoutParams(lp);
                        // Lays out and later measures the view with the scaled pixel size.
                        thisElement.layout(0, 0, (int)elementWidth, (int)elementHeight);

                        // Empty completion handler; returning false from the error handler lets
                        // the player handle errors in its default way.
                        thisElement.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                            }
                        });

                        thisElement.setOnErrorListener(new MediaPlayer.OnErrorListener()
                        {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                            {
                                return false;
                            }
                        });

                        String elementVideoLocation = BT_strings.getJsonPropertyValue(tmpJson, "elementVideoUrl", "");
                        boolean isURL = false;

                        // A location starting with "http" is played as a URI; anything else is
                        // played as a file path.
                        if(elementVideoLocation.startsWith("http"))
                        {
                            isURL = true;
                        }

                        // video is a project file, copy it to /sdcard before playing
                        if(BT_fileManager.doesProjectAssetExist("BT_Video", elementVideoLocation))
                        {
                            // A bundled video with this name wins over the http test: isURL is
                            // reset and the copy is played from /sdcard.
                            String videoFileName = elementVideoLocation;
                            isURL = false;

                            AssetManager assetManager = solvato_appDelegate.getApplication().getAssets();

                            try
                            {
                                // get the file as a stream
                                InputStream in = assetManager.open("BT_Video/" + videoFileName);
                                // create the new file for the copy
                                OutputStream out = new FileOutputStream("/sdcard/"+videoFileName);

                                // copy from project asset to new file
                                try
                                {
                                    // Copies 1 KB at a time until read returns -1 at the end of
                                    // the asset.
                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = in.read(buffer)) != -1)
                                    {
                                        out.write(buffer, 0, read);
                                    }

                                    in.close();
                                    out.flush();
                                    out.close();
                                    // Only a complete copy switches the location to the copied
                                    // file.
                                    elementVideoLocation = "/sdcard/" + videoFileName;
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        in.close();
                                        out.close();
                                    }
                                    catch(IOException closeException)
                                    {
                                        closeException.printStackTrace();
                                    }
                                    // A failed copy empties the location, so the length check
                                    // below reports that no video was given.
                                    elementVideoLocation = "";
                                    BT_debugger.showIt(fragmentName + ":playVideo EXCEPTION copying video to /sdcard");
                                }
                            }
                            catch(Exception e)
                            {
                                elementVideoLocation = "";
                                BT_debugger.showIt(fragmentName + ":playVideo EXCEPTION copying video to /sdcard");
                            }
                        }

                        // Needs more than three characters: "a.mp4" passes, while an empty
                        // location, as after a failed copy, shows the alert below.
                        if(elementVideoLocation.length() > 3)
                        {
                            BT_debugger.showIt(fragmentName + ":playVideo loading from: " + elementVideoLocation);

                            // The media controller is anchored to the video view so its playback
                            // controls appear over it.
                            MediaController mc = new MediaController(this.getActivity());
                            mc.setAnchorView(thisElement);
                            thisElement.setMediaController(mc);

                            if(isURL)
                            {
                                thisElement.setVideoURI(Uri.parse(elementVideoLocation));
                            }
                            else
                            {
                                thisElement.setVideoPath(elementVideoLocation);
                            }

                            // Passes the scaled size to Cr_videoView's own fields.
                            thisElement.videoHeight = (int)elementHeight;
                            thisElement.videoWidth = (int)elementWidth;

                            // Only the number 1 starts playback at once; the value must parse as a
                            // whole number.
                            int shouldAutoplay = Integer.parseInt(BT_strings.getJsonPropertyValue(tmpJson, "elementVideoAutoplay", "0"));
                            if(shouldAutoplay == 1)
                            {
                                thisElement.start();
                            }

                            thisElement.measure((int)elementWidth, (int)elementHeight);
                        }
                        else
                        {
                            // Without a usable location the progress indicator is hidden and an
                            // alert shown, but the empty view is still added below so it takes up
                            // its space.
                            hideProgress();
                            showAlert("Cannot Play Video", "No video URL or File Name provided");
                            BT_debugger.showIt(fragmentName + ":playVideo no videoFileName or videoURL provided?");
                        }

                        scrollContainer.addView(thisElement);
                    }

                    elementCounter++;
                }

                this.didLoadData = true;
            }
            else
            {
                // Reached when neither the encoded string nor the JSON array gave any elements.
                showAlert(this.getString(R.string.errorTitle), this.getString(R.string.errorItems));
                BT_debugger.showIt(fragmentName + ":parseScreenData NO CHILD ITEMS?");
            }
        }
        catch(Exception e)
        {
            // Any exception ends the loop here; views built before it stay on screen.
            BT_debugger.showIt(fragmentName + ":parseScreenData EXCEPTION " + e.toString());
        }
        // Runs after both success and failure, so the progress indicator is hidden either way.
        hideProgress();
    }

    /**
     * Fills tableItems and connects theTable to its click handler and adapter, so theTable must
     * already exist, as it does when parseScreenData calls this. An empty string reads rows from
     * the screen's "childItems"; other text is parsed as a JSON object holding a "childItems"
     * array.
     */
    public void parseTableItemData(String theJSONString)
    {
        BT_debugger.showIt(fragmentName + ":parseTableItemData");

        try
        {
            if(tableItems == null)
            {
                BT_debugger.showIt(fragmentName + ": tableItems is null");
            }
            // Cleared so rows from an earlier parse do not remain.
            tableItems.clear();
            JSONArray items = null;

            if(theJSONString.length() < 1)
            {
                // JSON for this screen wasn't included in jsonString
                // check bt_config screenData for childItems of this screen
                if(this.screenData.getJsonObject().has("childItems"))
                {

                    items = this.screenData.getJsonObject().getJSONArray("childItems");
                    BT_debugger.showIt(fragmentName + ": using bt_config.txt screenData for this screen.  Number of items:" + items.length());
                }
                else
                {
                    BT_debugger.showIt(fragmentName + ": no items found in screenData");
                }
            }
            else
            {
                BT_debugger.showIt(fragmentName + ": JSON passed to parseTableItemData method - using it");
                // Text that is not a valid JSON object throws here; the catch below leaves
                // tableItems empty, and the adapter set afterwards shows no rows.
                JSONObject raw = new JSONObject(theJSONString);
                if(raw.has("childItems"))
                {
                    items  = raw.getJSONArray("childItems");
                }
                else
                {
                    BT_debugger.showIt(fragmentName + ": no items found in JSON string");
                }
            }

            if(items != null)
            {
                // One BT_item per row, with optional itemId and itemType; the whole row JSON is
                // kept for its title and navigation keys.
                for(int i = 0; i < items.length(); i++)
                {
                    JSONObject tmpJson = items.getJSONObject(i);
                    BT_item tmpItem = new BT_item();

                    if(tmpJson.has("itemId"))
                    {
                        tmpItem.setItemId(tmpJson.getString("itemId"));
                    }

                    if(tmpJson.has("itemType"))
                    {
                        tmpItem.setItemType(tmpJson.getString("itemType"));
                    }

                    tmpItem.setJsonObject(tmpJson);
                    this.tableItems.add(tmpItem);
                }

                this.didLoadData = true;
            }
            else
            {
                // No rows found: an alert is shown, yet the listener and adapter are still set
                // below, so the table shows empty.
                showAlert(this.getString(R.string.errorTitle), this.getString(R.string.errorItems));
                BT_debugger.showIt(fragmentName + ":parseTableItemData NO CHILD ITEMS?");
            }
        }
        catch(Exception e)
        {
            BT_debugger.showIt(fragmentName + ":parseTableItemData EXCEPTION " + e.toString());
        }

        // Row taps pick the target screen in this order: loadScreenWithItemId, then
        // loadScreenWithNickname, then an inline "loadScreenObject". For example, an empty itemId
        // with the nickname "home" loads the screen nicknamed "home".
        AdapterView.OnItemClickListener listItemClickHandler = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if(elementTableRowAsButtons)
                {
                    selectedIndex = position;

                    BT_item tappedItem = tableItems.get(position);

                    String loadScreenWithItemId = BT_strings.getJsonPropertyValue(tappedItem.getJsonObject(), "loadScreenWithItemId", "");
                    String loadScreenWithNickname = BT_strings.getJsonPropertyValue(tappedItem.getJsonObject(), "loadScreenWithNickname", "");

                    // "none", ignoring case, makes the row do nothing when tapped.
                    if(!loadScreenWithItemId.equalsIgnoreCase("none"))
                    {
                        BT_item tapScreenLoadObject = null;

                        // An itemId needs more than one character to count; a one-character id
                        // falls through to the nickname.
                        if((loadScreenWithItemId.length() > 1) && !loadScreenWithItemId.equalsIgnoreCase("none"))
                        {
                            BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with itemId: \"" + loadScreenWithItemId + "\"");
                            tapScreenLoadObject = solvato_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);
                        }
                        else
                        {
                            // The nickname needs more than one character; otherwise the row's own
                            // "loadScreenObject" is tried.
                            if(loadScreenWithNickname.length() > 1)
                            {
                                BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with nickname: \"" + loadScreenWithNickname + "\"");
                                tapScreenLoadObject = solvato_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);
                            }
                            else
                            {
                                try
                                {
                                    // Builds a BT_item from the inline object's itemId,
                                    // itemNickname and itemType and keeps the object as its JSON;
                                    // an error while reading it is logged and leaves the target
                                    // null.
                                    JSONObject obj = tappedItem.getJsonObject();
                                    if (obj.has("loadScreenObject"))
                                    {
                                        BT_debugger.showIt(fragmentName + ":handleItemTap button loads screen object configured with JSON object.");
                                        JSONObject tmpLoadScreen = obj.getJSONObject("loadScreenObject");

                                        tapScreenLoadObject = new BT_item();
                                        if (tmpLoadScreen.has("itemId"))
                                        {
                                            tapScreenLoadObject.setItemId(tmpLoadScreen.getString("itemId"));
                                        }

                                        if (tmpLoadScreen.has("itemNickname"))
                                        {
                                            tapScreenLoadObject.setItemNickname(tmpLoadScreen.getString("itemNickname"));
                                        }

                                        if (tmpLoadScreen.has("itemType"))
                                        {
                                            tapScreenLoadObject.setItemType(tmpLoadScreen.getString("itemType"));
                                        }

                                        if (obj.has("loadScreenObject"))
                                        {
                                            tapScreenLoadObject.setJsonObject(tmpLoadScreen);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    BT_debugger.showIt(fragmentName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
                                }
                            }
                        }

                        // With a target found the inherited loadScreenObject opens it for the
                        // tapped row; otherwise the no-screen error alert is shown.
                        if(tapScreenLoadObject != null)
                        {
                            loadScreenObject(tappedItem, tapScreenLoadObject);
                        }
                        else
                        {
                            BT_debugger.showIt(fragmentName + ":handleItemTap ERROR. No screen is connected to this item?");
                            showAlert(solvato_appDelegate.getApplication().getString(R.string.errorTitle), solvato_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
                        }
                    }
                }
            }
        };

        theTable.setOnItemClickListener(listItemClickHandler);

        // The adapter is created once and reused for later parses.
        if(childItemAdapter == null)
        {
            childItemAdapter = new ChildItemAdapter();
        }

        theTable.setAdapter(childItemAdapter);
        // Restores the scroll position kept in currentFirstVisibleItem after the adapter is set.
        theTable.setSelectionFromTop(currentFirstVisibleItem, 0);
        theTable.invalidate();

        // Tells the ListView that tableItems changed, so it redraws its rows from the new list.
        childItemAdapter.notifyDataSetChanged();

        hideProgress();
    }

    /**
     * Adapter over tableItems; as an inner class it reads the fragment's current fields at each
     * call, so it sees the list that parseScreenData or parseTableItemData last set.
     */
    private class ChildItemAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return tableItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            // A position equal to the row count gives null and -1 below; any other position past
            // the end throws from ArrayList.get.
            return position == tableItems.size() ? null : tableItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position == tableItems.size() ? -1 : tableItems.get(position).getItemIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row keeps its old view, so its size, colour and text are all set again
            // for the new position.
            View rowView = convertView;
            BT_item tmpItem = tableItems.get(position);
            String titleText = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "titleText", "");

            if(rowView == null)
            {
                // Inflates a new row only when the ListView has none to recycle.
                LayoutInflater mInflater = (LayoutInflater) solvato_appDelegate.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = mInflater.inflate(R.layout.cr_screen_tablerow_item, parent, false);
            }

            TextView titleView = rowView.findViewById(R.id.titleView);
            // Size and height come from the table element's settings; the height is in pixels and
            // the size in scaled pixels.
            titleView.setTextSize(listTitleFontSize);
            titleView.setHeight(listRowHeight);

            // The row carries its BT_item as its tag.
            rowView.setTag(tmpItem);

            // An empty colour keeps the colour the row layout gives the title.
            if(listTitleFontColor.length() > 0)
            {
                titleView.setTextColor(BT_color.getColorFromHexString(listTitleFontColor));
            }

            if(listTitleFontSize > 0)
            {
                titleView.setTextSize(listTitleFontSize);
            }

            BT_debugger.showIt(fragmentName + ": adding row with text of:" + titleText + " and color of:" + listTitleFontColor);
            titleView.setText(titleText);

            return rowView;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * Runs the button's "elementButtonAction", matched ignoring case; arrayIndex is the button's
     * index in childItems. An empty or unknown action does nothing, and takePhoto, choosePhoto and
     * emailData only log.
     */
    private  void buttonClicked(int arrayIndex)
    {
        BT_debugger.showIt(fragmentName + ": buttonClicked:" + arrayIndex);

        BT_item thisElement = this.childItems.get(arrayIndex);
        String elementButtonAction = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonAction", "");

        if(elementButtonAction.equalsIgnoreCase("loadScreen"))
        {
            BT_debugger.showIt(fragmentName + ": loadScreen");
            String elementButtonScreenNickname = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonScreenNickname", "");
            String elementButtonScreenId = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonScreenId", "");

            BT_item screenToLoad = null;
            // The screen id is preferred over the nickname; if neither finds a screen, the tap
            // does nothing and no alert is shown.
            if(elementButtonScreenId.length() > 0)
            {
                screenToLoad = solvato_appDelegate.rootApp.getScreenDataByItemId(elementButtonScreenId);
            }
            else
            {
                if(elementButtonScreenNickname.length() > 0)
                {
                    screenToLoad = solvato_appDelegate.rootApp.getScreenDataByItemNickname(elementButtonScreenNickname);
                }
            }

            if(screenToLoad != null)
            {
                // Passes null as the tapped item, since a button is not a table row.
                this.loadScreenObject(null, screenToLoad);
            }
        }
        else if(elementButtonAction.equalsIgnoreCase("saveDevice"))
        {
            BT_debugger.showIt(fragmentName + ": saveDevice");
            // Stores every named element's value in preferences, then the button's own alert, if
            // set, follows saveDataToDevice's "Saved" alert.
            this.saveDataToDevice();

            String elementButtonAlert = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonAlert", "");
            if(elementButtonAlert.length() > 0)
            {
                showAlert("", elementButtonAlert);
            }
        }
        else if(elementButtonAction.equalsIgnoreCase("sendURL"))
        {
            BT_debugger.showIt(fragmentName + ": sendURL");
            String theURL = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonUrl", "");
            String elementButtonAlert = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonAlert", "");
            // The button's alert is handed on and shown only after the request has finished.
            this.sendDataAndImagesToURL(theURL, elementButtonAlert);
        }
        else if(elementButtonAction.equalsIgnoreCase("sendAndSave"))
        {
            BT_debugger.showIt(fragmentName + ": sendAndSave");
            // The data is saved before it is sent. saveDataToDevice shows its own "Saved" alert
            // before elementButtonAlert, which shows once the data has been sent.
            this.saveDataToDevice();

            String theURL = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonUrl", "");
            String elementButtonAlert = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementButtonAlert", "");
            this.sendDataAndImagesToURL(theURL, elementButtonAlert);
        }
        else if(elementButtonAction.equalsIgnoreCase("takePhoto"))
        {
            BT_debugger.showIt(fragmentName + ": takePhoto");
        }
        else if(elementButtonAction.equalsIgnoreCase("choosePhoto"))
        {
            BT_debugger.showIt(fragmentName + ": choosePhoto");
        }
        else if(elementButtonAction.equalsIgnoreCase("emailData"))
        {
            BT_debugger.showIt(fragmentName + ": emailData");
        }
    }

    /**
     * Response of the last multipartRequest: set by its worker thread, then read by the caller
     * after join(), which makes the write visible. It is null after a failed request.
     */
    private String result = "";

    /**
     * The request runs off the main thread, so the screen stays responsive. The response is only
     * logged; when it is in, the screen shows elementButtonAlert (if any) or, if the data could not
     * be sent, an error alert.
     */
    private void sendDataAndImagesToURL(final String theURL, final String elementButtonAlert)
    {
        BT_debugger.showIt(fragmentName + ": sendDataAndImagesToURL:" + theURL);
        // The activity is captured before the thread starts, because getActivity() gives null once
        // the fragment is detached, and the result is posted back through this activity.
        final Activity activity = getActivity();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Stays null if multipartRequest throws; multipartRequest itself returns null when
                // the upload fails.
                String theResult = null;
                try
                {
                    theResult = multipartRequest(theURL);
                    BT_debugger.showIt(fragmentName + ": data received:\n" + theResult);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Any response, even an empty body, counts as sent; only null counts as a failure.
                final boolean sent = (theResult != null);
                // Alerts have to be shown on the main thread, so the outcome is posted back to it.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // the user may have left the screen while the data was being sent
                        if(!isAdded())
                        {
                            return;
                        }
                        if(!sent)
                        {
                            showAlert(getString(R.string.errorTitle), getString(R.string.errorSendingData));
                        }
                        else if(elementButtonAlert.length() > 0)
                        {
                            showAlert("", elementButtonAlert);
                        }
                    }
                });
            }
        }, "sendDataAndImagesToURL").start();
    }

    /**
     * synchronized keeps one request per fragment at a time, since the method holds the lock until
     * join() returns; a second send waits, so two requests cannot overwrite the shared result
     * field for each other.
     */
    public synchronized String multipartRequest(final String urlTo) throws ParseException, IOException
    {
        // The upload runs on its own thread because network I/O is refused on the main thread, and
        // join() makes the caller wait until it ends; sendDataAndImagesToURL calls this off the
        // main thread. The response goes through the shared result field, which is null if the
        // request fails.
        Thread performPostThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpURLConnection connection = null;
                DataOutputStream outputStream = null;
                FileInputStream fileInputStream = null;

                String twoHyphens = "--";
                String boundary = "---------------------------14737809831466499882746641449";
                String lineEnd = "\r\n";

                // Reset before the request so a caller never gets an earlier response.
                result = "";

                // Image chunks are at most 1 MB.
                int maxBufferSize = 1024 * 1024;

                try
                {
                    URL url = new URL(urlTo);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setDoInput(true);
                    // Enables a request body, needed for the POST, and reading the response;
                    // caches are not used.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                    // The boundary in this header must match the one written between parts.
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                    // Image parts go first, in childItems order. Each image element's view is
                    // found by its tag, and what it currently shows is saved under the fixed name
                    // "tmpimg.png" and read back as a file, so each image overwrites the previous
                    // one's file.
                    for(int i = 0; i < childItems.size(); i++)
                    {
                        BT_item thisElement = childItems.get(i);
                        if(thisElement.getItemType().equalsIgnoreCase("image"))
                        {
                            String imageName = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementName", "");

                            ImageView theImageView = scrollContainer.findViewWithTag(i + 1000);
                            // Enabling the drawing cache makes getDrawingCache return a bitmap of
                            // what the view currently shows.
                            theImageView.setDrawingCacheEnabled(true);
                            Bitmap theImage = theImageView.getDrawingCache();
                            String filePath = "tmpimg.png";

                            BT_fileManager.saveImageToCache(theImage, filePath);

                            File file = new File(getActivity().getFilesDir(), filePath);
                            fileInputStream = new FileInputStream(file);

                            outputStream = new DataOutputStream(connection.getOutputStream());
                            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                            // An image's part uses its elementName as both the field name and the
                            // file name.
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + imageName + "\"; filename=\"" + imageName + "\"" + lineEnd);
                            outputStream.writeBytes("Content-Type: image/jpeg" + lineEnd);
                            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

                            outputStream.writeBytes(lineEnd);

                            // Chunks are sized by available(), capped at 1 MB: a 3 MB file goes
                            // out in three 1 MB chunks, then available() gives 0, a read of length
                            // 0 returns 0 and the loop stops.
                            int bytesAvailable = fileInputStream.available();
                            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            byte[] buffer = new byte[bufferSize];

                            // read file and write it into form...
                            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                            while (bytesRead > 0)
                            {
                                outputStream.write(buffer, 0, bufferSize);
                                bytesAvailable = fileInputStream.available();
                                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                            }
                            outputStream.writeBytes(lineEnd);

                            // close file stream
                            fileInputStream.close();
                        }
                    }

                    // no image parts were written, open the request body for the form fields
                    if(outputStream == null)
                    {
                        outputStream = new DataOutputStream(connection.getOutputStream());
                    }

                    // Then one text part for every non-image element with a non-empty elementName;
                    // types without a branch in getFormFieldValue, such as buttons or videos, send
                    // an empty value.
                    for(int i = 0; i < childItems.size(); i++)
                    {
                        BT_item thisElement = childItems.get(i);
                        if(!thisElement.getItemType().equalsIgnoreCase("image"))
                        {
                            String elementName = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementName", "");
                            // Index i maps back to the view tag i + 1000.
                            String elementValue = getFormFieldValue(i + 1000, thisElement.getItemType());

                            if(elementName.length() > 0)
                            {
                                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + elementName + "\"" + lineEnd);
                                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                                outputStream.writeBytes(lineEnd);
                                outputStream.writeBytes(elementValue);
                                outputStream.writeBytes(lineEnd);
                            }
                        }
                    }

                    // The final boundary, with two trailing hyphens, tells the server the body has
                    // ended.
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // Reading the response completes the request; an HTTP error status makes
                    // getInputStream throw, which leads to the failure path below.
                    InputStream inputStream = connection.getInputStream();
                    result = convertStreamToString(inputStream);
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                }
                catch (Exception e)
                {
                    Log.e("MultipartRequest", "Multipart Form Upload Error");
                    e.printStackTrace();
                    // null tells sendDataAndImagesToURL that the data was not sent, so it shows
                    // the error alert.
                    result = null;

                    // release the file and the connection that the failed request left open
                    try
                    {
                        if(fileInputStream != null)
                        {
                            fileInputStream.close();
                        }
                    }
                    catch (IOException closeException)
                    {
                        closeException.printStackTrace();
                    }
                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
        });

        // The caller is blocked until the worker finishes and the result field is final.
        performPostThread.start();

        try
        {
            performPostThread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the stream line by line and joins the lines without separators, so "a\nb" becomes
     * "ab"; the stream is closed in every case, and a read error returns what was read before it.
     */
    private String convertStreamToString (InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Stores the value of every element that has an elementName in preferences under that name;
     * elements without one are skipped. A text field named "email" holding "x" stores "x", and an
     * image named "photo" is saved as "photo.png" with "photo.png" stored under "photo". The
     * "Saved" alert is shown at the end in every case.
     */
    private void saveDataToDevice()
    {
        BT_debugger.showIt(fragmentName + ": saveDataToDevice");

        for(int i = 0; i < childItems.size(); i++)
        {
            BT_item thisElement = childItems.get(i);
            String elementName = BT_strings.getJsonPropertyValue(thisElement.getJsonObject(), "elementName", "");

            if(elementName.length() > 0)
            {
                if(thisElement.getItemType().equalsIgnoreCase("image"))
                {
                    String imageName = elementName + ".png";

                    // Image views carry their index plus 1000 as tag, which is how this finds the
                    // view for element i.
                    ImageView theImageView = scrollContainer.findViewWithTag(i + 1000);
                    theImageView.setDrawingCacheEnabled(true);
                    Bitmap theImage = theImageView.getDrawingCache();
                    BT_fileManager.saveImageToCache(theImage, imageName);

                    // The preference holds the saved image's file name, not the image itself.
                    BT_strings.setPrefString(elementName, imageName);
                }
                else
                {
                    String elementValue = getFormFieldValue(i + 1000, thisElement.getItemType());
                    BT_strings.setPrefString(elementName, elementValue);
                }
            }
        }

        showAlert("Saved", "Data saved to device");
    }

    /**
     * Reads an element's current value from the view tagged elementTag, chosen by its type: text
     * for labels and text elements, the shown number for sliders, "1" or "0" for switches. Other
     * types give an empty string without looking up a view.
     */
    private String getFormFieldValue(int elementTag, String itemType)
    {
        BT_debugger.showIt(fragmentName + ": getFormFieldValue(" + elementTag + "," + itemType +")");
        String ret = "";

        if(itemType.equalsIgnoreCase("label"))
        {
            TextView theLabel = scrollContainer.findViewWithTag(elementTag);
            ret = theLabel.getText().toString();
        }
        else if(itemType.equalsIgnoreCase("textField"))
        {
            EditText theField = scrollContainer.findViewWithTag(elementTag);
            ret = theField.getText().toString();
        }
        else if(itemType.equalsIgnoreCase("textView"))
        {
            EditText theField = scrollContainer.findViewWithTag(elementTag);
            ret = theField.getText().toString();
        }
        else if(itemType.equalsIgnoreCase("slider"))
        {
            SeekBar theSlider = scrollContainer.findViewWithTag(elementTag);
            // The SeekBar's progress is the offset from the slider's minimum, so the minimum is
            // added back: with a minimum of 10 and the thumb at 30 this gives "30".
            int min = Integer.parseInt(BT_strings.getJsonPropertyValue(childItems.get(elementTag - 1000).getJsonObject(), "elementSliderMinimum", "0"));
            ret = "" + (theSlider.getProgress() + min);
        }
        else if(itemType.equalsIgnoreCase("switch"))
        {
            // A checked switch gives "1" and an unchecked one "0", the same values that turn the
            // switch on when the screen is built.
            Switch theSwitch = scrollContainer.findViewWithTag(elementTag);
            if(theSwitch.isChecked())
            {
                ret = "1";
            }
            else
            {
                ret = "0";
            }
        }

        return ret;
    }

    /**
     * Returns a drawable for a URL or a local name, or null when none is found. Paths starting
     * with "http", ignoring case, including https, are read from the cache by a file name derived
     * from the URL or else downloaded and cached; other paths are read from the cache, or else
     * from the app's drawables by name.
     */
    public Drawable getImage(String thePath)
    {
        Drawable theImage = null;
        // Takes at most four characters, so a path shorter than four, such as "a.p", does not make
        // substring throw.
        String pathBeginning = thePath.substring(0, Math.min(4, thePath.length()));
        BT_debugger.showIt(fragmentName + ": pathBeginning = " + pathBeginning);
        if (pathBeginning.equalsIgnoreCase("http"))
        {
            // the path is a URL

            // check if the file exists in the cache, if it does load from the cache
            String fileNameFromPath = BT_strings.getSaveAsFileNameFromURL(thePath);

            if(BT_fileManager.doesCachedFileExist(fileNameFromPath))
            {
                theImage = BT_fileManager.getDrawableFromCache(fileNameFromPath);
            }
            else
            {
                // cached file doesn't exist, download it from the URL; a failed download gives no
                // image and caches nothing
                Bitmap theImageAsBM = downloadImageFromURL(thePath);
                // A failed download returns null, so the method returns null and nothing is
                // cached.
                if(theImageAsBM != null)
                {
                    theImage = new BitmapDrawable(getResources(), theImageAsBM);

                    // take the new image and save it to the cache
                    BT_fileManager.saveImageToCache(theImageAsBM, fileNameFromPath);
                }
            }
        }
        else
        {
            // not a URL, check if the file exists locally
            Drawable tmpImage = null;

            // For a local path such as "logo.png", the cached file is tried first and the
            // drawables by that name only when the cache has no such file.
            if(BT_fileManager.doesCachedFileExist(thePath))
            {
                theImage =  BT_fileManager.getDrawableFromCache(thePath);
            }
            else
            {
                // check for the file in the drawable folder
                tmpImage = BT_fileManager.getDrawableByName(thePath);
            }

            if(tmpImage != null)
            {
                theImage = tmpImage;
            }
        }

        return theImage;
    }

    /**
     * Bitmap from the last downloadImageFromURL, written by the download thread and read after
     * join().
     */
    private Bitmap imgresponse = null;

    public Bitmap downloadImageFromURL(final String theURL)
    {
        // Like multipartRequest, the download runs on a worker thread while join() blocks the
        // caller until it finishes. The bitmap is handed back through the imgresponse field, which
        // is null if this download fails.
        imgresponse = null;
        // The caller, the main thread when called from parseScreenData, waits until this thread
        // ends.
        Thread downloadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BT_debugger.showIt(fragmentName + ": getImageFromURL: " + theURL);
                try
                {
                    URL url = new URL(theURL);
                    // decodeStream gives null for bytes it cannot decode as an image, so
                    // imgresponse stays null in that case as well as when an exception is thrown.
                    imgresponse = BitmapFactory.decodeStream((InputStream)url.getContent());
                }
                catch (Exception e)
                {
                    BT_debugger.showIt(fragmentName + ": An exception occurred trying to get an image from a URL: " + e.toString());
                }
            }
        });

        downloadThread.start();

        try
        {
            // join() blocks until the download ends, so the value returned below is final.
            downloadThread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return imgresponse;
    }

}
