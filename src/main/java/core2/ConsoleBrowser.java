/*
 * Hosts a WebView with a toolbar beneath it inside a JavaFX Region. The camera and help buttons
 * load the first and second entries of a shared static address array, and a non-null constructor
 * argument replaces the first entry, which is also loaded at start. Every load-state change
 * removes the show-all and hide-all buttons. On success a JavaApp object is exposed to page
 * scripts as window.app, and those buttons return only when needForumButtons is true.
 * layoutChildren gives the browser the area above the toolbar's preferred height.
 */
package core2;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

class ConsoleBrowser extends Region 
{
    int r_width = 400;
    
    private HBox toolBar;

    /**
     * Static, so a non-null constructor argument rewrites entry 0 for every instance; index 0
     * feeds the camera button, index 1 the help button.
     */
    private static String[] urls 
    = new String [] {
        "http://192.168.255.192/main.htm",
        "http://www.support-site.example/soporte/cnx/_index.htm",
        "about:blank"
    };

    final ImageView selectedImage = new ImageView();

    final WebView browser = new WebView();
    final WebEngine webEngine = browser.getEngine();

    /**
     * These two buttons run page-side hideAll() and showAll(), so they only work on a page that
     * defines those functions.
     */
    final Button hideAll = new Button("Hide All");
    final Button showAll = new Button("ShowAll");
    final Button showCam = new Button("Cámara");
    final Button showHlp = new Button("Ayuda");
    
    private boolean needForumButtons = false;

    final String activationButtons = "Control";
    
    public ConsoleBrowser(String _url) 
    {
        toolBar = new HBox();
        toolBar.setAlignment(Pos.CENTER);
        toolBar.setStyle(
                "-fx-base: #505359;" +
                "-fx-background: #505359;" +
                "-fx-shadow-highlight-color: transparent;"+
                "-fx-spacing: 5;"+
                "-fx-padding: 4 4 4 4;");
        
        toolBar.getChildren().add(showCam);
        toolBar.getChildren().add(showHlp);
        
        hideAll.setOnAction(new EventHandler() {
            public void handle(Event t) {
                webEngine.executeScript("hideAll()");
            }
        });

        showAll.setOnAction(new EventHandler() {
            public void handle(Event t) {
                webEngine.executeScript("showAll()");
            }
        });

        // Must come before the initial load below, which reads urls[0].
        if(_url!=null)
            urls[0] = _url;
        
        showCam.setOnAction(new EventHandler() {
            public void handle(Event t) {
                System.out.println("sc:|"+urls[0]+"|");
                webEngine.load(urls[0]);
            }
        });
        showCam.setStyle("-fx-text-fill: white;");
        
        showHlp.setOnAction(new EventHandler() {
            public void handle(Event t) {
                System.out.println("sh:|"+urls[1]+"|");
                webEngine.load(urls[1]);
            }
        });
        showHlp.setStyle("-fx-text-fill: white;");
        
        WebHistory history = webEngine.getHistory();
        history.getEntries().addListener(new ListChangeListener<WebHistory.Entry>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends WebHistory.Entry> c) {
            }
        });

        // process page loading
        webEngine.getLoadWorker().stateProperty().addListener(
            new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {

                    // Runs on every state change, including while a page is loading, so the
                    // buttons disappear during loads; removeAll ignores absent nodes, and removing
                    // first avoids adding duplicates.
                    toolBar.getChildren().removeAll(showAll, hideAll);
                    
                    if(newState == Worker.State.SUCCEEDED)
                    {
                        // JavaScript application service EXPORTING
                        JSObject win = (JSObject) webEngine.executeScript("window");
                        // Set again after each successful load because each page gets a new window
                        // object; page scripts can call app.exit() to end the JavaFX platform.
                        win.setMember("app", new JavaApp());

                        // Agregado especial para hacer visible los botones del foro
                        if(needForumButtons)
                            toolBar.getChildren().addAll(showAll, hideAll);     // Agrega solo los botones "showAll" y "hideAll"   
                        
                    }                    
                    
                }
            }
        );

        webEngine.load(urls[0]);

        //add components
        getChildren().add(toolBar);
        getChildren().add(browser);

    }


    public class JavaApp {
        public void exit() {
            Platform.exit();
        }
    }
    
    @Override 
    protected void layoutChildren() 
    {
        double w = getWidth();
        double h = getHeight();
        double tbHeight = toolBar.prefHeight(w);
        // With height 500 and a toolbar preferred height of 40, the browser gets rows 0 to 460 and
        // the toolbar gets 460 to 500.
        layoutInArea(browser,0,0,w,h-tbHeight,0,HPos.CENTER,VPos.CENTER);
        layoutInArea(toolBar,0,h-tbHeight,w,tbHeight,0,HPos.CENTER,VPos.CENTER);
    }

    @Override 
    protected double computePrefWidth(double height) {
        // The preferred size is fixed at 700 by 500 regardless of content.
        return 700;
    }

    @Override 
    protected double computePrefHeight(double width) {
        return 500;
    }
    
}
