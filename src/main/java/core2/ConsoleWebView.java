/*
 * Builds a JavaFX scene of 340 by 380 pixels around a ConsoleBrowser node on a grey background. It
 * works either as a standalone JavaFX application through start, or as a scene factory for Swing
 * embedding through createScene.
 */
package core2;

import java.util.List;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class ConsoleWebView extends Application {
	final String s_style = ".browser{"
			+ "-fx-background-color: #666970;} "
			+ ".browser-toolbar .hyperlink, "
			+ ".browser-toolbar .button, "
			+ ".browser-toolbar{-fx-text-fill: white;} "
			+ ".browser-toolbar{"
			+ "-fx-base: #505359;"
			+ "-fx-background: #505359;"
			+ "-fx-shadow-highlight-color: transparent;"
			+ "-fx-spacing: 5;"
			+ "-fx-padding: 4 4 4 4;"
			+ "}";

	private Scene scene;
	/**
	 * Static so start and the static createScene share one scene size.
	 */
	private static int s_width = 340, s_height = 380;

	@Override
	public void start(Stage stage) {
		stage.setTitle("Nexo ConsolaVirtual - Cámara de video");
		// the first argument, if given, replaces the camera page address
		List<String> args = getParameters().getRaw();
		scene = new Scene(new ConsoleBrowser(args.isEmpty() ? null : args.get(0)), s_width, s_height,
				Color.web("#666970"));
		System.out.println("_step01:cwv_start");

		stage.setScene(scene);
		stage.show();
	}

	/**
	 * Used by ConsoleWebViewStage.initFX on the FX application thread to fill its JFXPanel.
	 */
	public static Scene createScene(String _url) {
		Scene scene = new Scene(new ConsoleBrowser(_url), s_width, s_height,
				Color.web("#666970"));
		System.out.println("_step01:start");

		return scene;
	}

	public static void main(String[] args) {
		System.out.println("_started:cwv_main");
		// Starts the JavaFX runtime, which calls start on the FX application thread; it returns
		// only when the application exits.
		launch(args);
	}
}
