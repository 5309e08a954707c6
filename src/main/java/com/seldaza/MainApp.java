/*
 * Starts the JavaFX window by loading MainFXMLDocument.fxml from this class's package into a
 * scene, then titling and showing the stage.
 */
package com.seldaza;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        stage.setScene(new Scene(FXMLLoader.load(getClass().getResource("MainFXMLDocument.fxml"))));
        stage.setTitle("File Renamer");
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
