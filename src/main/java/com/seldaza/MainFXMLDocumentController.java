/*
 * JavaFX controller for a batch file-renaming window. Files dropped where displayDragDropped
 * handles them are renamed to prefix, title, a two-digit running number and suffix, keeping their
 * extension. Files dropped where stripLabelDragDropped handles them have each run of
 * non-alphanumeric characters in the base name replaced by text the user enters. Each completed
 * rename, or each planned rename when test run is ticked, becomes a FileName row in the table,
 * whose item list the handlers share through files. The next number lives in count, is mirrored in
 * countTF and is reparsed from it before each use; Clear empties the rows and resets the fields.
 */
package com.seldaza;

import java.io.File;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public class MainFXMLDocumentController implements Initializable {

    @FXML
    private TextField prefixTF;//optional
    @FXML
    private TextField nameTF;
    @FXML
    private TextField suffixTF;//optional
    @FXML
    private TextField countTF;
    @FXML
    private Button minusBTN;
    @FXML
    private Button plusBTN;
    @FXML
    private CheckBox testRunCB;
    @FXML
    private TableView<FileName> tableView;
    @FXML
    private TableColumn<FileName, String> oldNameColumn;
    @FXML
    private TableColumn<FileName, String> newNameColumn;
    @FXML
    private Button clearBTN;

    /**
     * Next number to assign; the text field is the source of truth, so non-numeric text there
     * makes parseInt throw NumberFormatException.
     */
    private int count = 1;
    /**
     * Bound to the table's item list on the first drop and null until then, which is why
     * handleClearButton checks it.
     */
    ObservableList<FileName> files;

    @FXML
    void handleMinusBTNAction(ActionEvent event) {
        count = Integer.parseInt(countTF.getText());
        // The count never drops below 1 through this button.
        if (count > 1) {
            count--;
            countTF.setText(count + "");
        }
    }

    @FXML
    void handlePlusBTNAction(ActionEvent event) {
        count = Integer.parseInt(countTF.getText());
        count++;
        countTF.setText(count + "");
    }

    @FXML
    void displayDragOver(DragEvent de) {
        Dragboard db = de.getDragboard();
        if (db.hasFiles()) {
            // Accepting COPY only when files are present is what allows the matching drop handler
            // to fire.
            de.acceptTransferModes(TransferMode.COPY);
        } else {
            de.consume();
        }
    }

    @FXML
    void displayDragDropped(DragEvent de) {
        Dragboard db = de.getDragboard();
        if (db.hasFiles() && !nameTF.getText().trim().equals("")) {
            // The field is read first, so a typed start number counts.
            count = Integer.parseInt(countTF.getText());
            files = tableView.getItems();
            // Each file takes the current number and then count advances, even when its rename is
            // skipped: dropping three files at 5 gives 05, 06 and 07 and leaves 8 in the field.
            db.getFiles().stream().forEach((file) -> {
                renameToNew(file);
                count++;
                countTF.setText(count + "");
            });
        } else {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setHeaderText("Pay Attention!");
            alert.setContentText("Either the files you dropped ain't allowed(unlikely) OR maybe, just maybe, you left the Title Field BLANK!");
            alert.showAndWait();
        }
    }

    @FXML
    void stripLabelDragOver(DragEvent de) {
        Dragboard db = de.getDragboard();
        if (db.hasFiles()) {
            de.acceptTransferModes(TransferMode.COPY);
        } else {
            de.consume();
        }
    }

    @FXML
    void stripLabelDragDropped(DragEvent de) {
        Dragboard db = de.getDragboard();
        if (db.hasFiles()) {

            TextInputDialog dialog = new TextInputDialog("-");
            dialog.setTitle("Text Input Dialog");
            dialog.setHeaderText("Action Required");
            dialog.setContentText("Please enter character to replace with:");

            String stripChar;

            // Cancelling the dialog yields an empty string, so the matched characters are removed
            // outright.
            Optional<String> result = dialog.showAndWait();
            if (result.isPresent()) {
                stripChar = result.get();
            } else {
                stripChar = "";
            }

            files = tableView.getItems();
            db.getFiles().stream().forEach((file) -> {
                stripCharacters(file, stripChar);
            });
        }
    }

    @FXML
    void handleClearButton(ActionEvent ae) {
        if (files != null) {
            files.clear();
        }
        count = 1;
        prefixTF.setText("");
        nameTF.setText("");
        suffixTF.setText("");
        countTF.setText("" + count);
    }

    private void renameToNew(File oldFile) {
        String parent = oldFile.getParent();
        String name = oldFile.getName();
        // Only the last dot counts: "a.tar.gz" keeps ".gz", and ".bashrc" has its dot at 0, so the
        // whole name becomes the extension.
        int dot = name.lastIndexOf(".");
        String ext = dot >= 0 ? name.substring(dot) : "";

        // Example: empty prefix and suffix, title "Trip" and count 3 give " Trip 03 ", trimmed to
        // "Trip 03" plus ".jpg"; numbers above 99 print all their digits.
        String sCount = String.format("%02d", count);
        String newName = String.format("%s %s %s %s", prefixTF.getText(), nameTF.getText().trim(), sCount, suffixTF.getText());
        newName = newName.trim() + ext;

        // a test run only lists the new names without renaming; a file is never overwritten, and a
        // rename that fails gets no row
        if (!testRunCB.isSelected()) {
            File newFile = new File(parent, newName);
            // && binds tighter than ||, so an existing different target skips the rename, while
            // renaming a file to its own name is left to renameTo.
            if (newFile.exists() && !newFile.equals(oldFile) || !oldFile.renameTo(newFile)) {
                return;
            }
        }
        files.add(new FileName(name, newName));
    }

    private void stripCharacters(File oldFile, String c) {
        String parent = oldFile.getParent();
        String name = oldFile.getName();
        int dot = name.lastIndexOf(".");
        String ext = dot >= 0 ? name.substring(dot) : "";

        // Example with "-": "My Photo (1).jpg" becomes "My-Photo-1-.jpg"; quoteReplacement keeps $
        // and \ in the entered text literal.
        String newName = (dot >= 0 ? name.substring(0, dot) : name).replaceAll("[^a-zA-Z0-9]+", Matcher.quoteReplacement(c));
        newName = newName.trim() + ext;

        if (!testRunCB.isSelected()) {
            File newFile = new File(parent, newName);
            if (newFile.exists() && !newFile.equals(oldFile) || !oldFile.renameTo(newFile)) {
                return;
            }
        }
        files.add(new FileName(name, newName));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The columns are built here and installed with setAll, replacing any the table held, and
        // the listener keeps each at half the table width.
        oldNameColumn = new TableColumn<>("Old Name");
        oldNameColumn.setCellValueFactory(new PropertyValueFactory<>("oldName"));
        newNameColumn = new TableColumn<>("New Name");
        newNameColumn.setCellValueFactory(new PropertyValueFactory<>("newName"));
        tableView.widthProperty().addListener((obs, ov, nv) -> {
            oldNameColumn.setPrefWidth(nv.doubleValue() * 0.5);
            newNameColumn.setPrefWidth(nv.doubleValue() * 0.5);
        });
        tableView.getColumns().setAll(oldNameColumn, newNameColumn);
        countTF.setText(count + "");
    }
}
