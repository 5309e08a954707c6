/*
 * Drives the real MainApp window on the JavaFX thread and checks what dropping files does: files
 * are renamed in a temporary directory, rows list old and new names, and the counter advances. It
 * also covers test runs, blank titles, strip dialogs and the minus, plus and clear buttons. Every
 * test body goes through fx, which queues it on the FX thread and waits for it. Drops are
 * simulated by firing events built around a mocked Dragboard straight at a node. answerDialog must
 * be queued before the drop that opens a dialog.
 */
package com.seldaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainAppTest {

    /**
     * Lets test bodies call helpers such as file and namesOnDisk, which throw checked exceptions.
     */
    interface FxBody {
        void run() throws Exception;
    }

    /**
     * A fresh empty directory for each test, so namesOnDisk sees only files made by file or
     * renamed by the app.
     */
    @TempDir
    Path dir;

    private Stage stage;
    private Scene scene;
    // The last dialog answered, and the text its field showed before the answer.
    private DialogPane dialog;
    private String dialogDefault;

    /**
     * Starts the toolkit once per class; turning off implicit exit keeps it running after
     * closeWindow closes the only stage, which later tests still need.
     */
    @BeforeAll
    static void startToolkit() {
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    /**
     * Each test gets a new stage built by MainApp.start, so fields and the counter start fresh.
     */
    @BeforeEach
    void openWindow() throws Exception {
        fx(() -> {
            stage = new Stage();
            new MainApp().start(stage);
            scene = stage.getScene();
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        fx(() -> stage.close());
    }

    @Test
    void windowOpensWithFieldsButtonsDropAreasAndTwoColumns() throws Exception {
        fx(() -> {
            for (String id : List.of("#prefixTF", "#nameTF", "#suffixTF", "#minusBTN", "#plusBTN",
                    "#testRunCB", "#clearBTN", "#display", "#stripLabel")) {
                assertEquals(true, scene.lookup(id).isVisible(), id);
            }
            assertEquals("1", text("#countTF"));
            assertEquals(List.of("Old Name", "New Name"),
                    table().getColumns().stream().map(c -> c.getText()).collect(Collectors.toList()));
        });
    }

    @Test
    void dropRenamesFilesOnDiskAndNumbersThemAcrossDrops() throws Exception {
        fx(() -> {
            File photo = file("a.jpg");
            // Checks that a file drag over the drop area is accepted as a copy.
            assertEquals(TransferMode.COPY, dragEvent("#display", DragEvent.DRAG_OVER, photo).getAcceptedTransferMode());
            type("#prefixTF", "P");
            type("#nameTF", " Trip ");
            type("#suffixTF", "S");
            drop("#display", photo, file("notes"));
            type("#prefixTF", "");
            type("#suffixTF", "");
            type("#countTF", "7");
            file("Trip 07.gz");
            drop("#display", file("b.tar.gz"), file("c.gz"));
            assertEquals(List.of("P Trip 01 S.jpg", "P Trip 02 S", "Trip 07.gz", "Trip 08.gz", "b.tar.gz"), namesOnDisk());
            assertEquals(List.of("a.jpg -> P Trip 01 S.jpg", "notes -> P Trip 02 S", "c.gz -> Trip 08.gz"), rows());
            assertEquals("9", text("#countTF"));
        });
    }

    @Test
    void testRunOnBothDropAreasOnlyListsTheNewNames() throws Exception {
        fx(() -> {
            File photo = file("a b.jpg");
            ((CheckBox) scene.lookup("#testRunCB")).fire();
            type("#nameTF", "Trip");
            drop("#display", photo);
            answerDialog(ButtonType.OK, null);
            drop("#stripLabel", photo);
            assertEquals(List.of("a b.jpg"), namesOnDisk());
            assertEquals(List.of("a b.jpg -> Trip 01.jpg", "a b.jpg -> a-b.jpg"), rows());
        });
    }

    @Test
    void blankTitleShowsTheErrorAlertAndRenamesNothing() throws Exception {
        fx(() -> {
            type("#nameTF", "   ");
            answerDialog(ButtonType.OK, null);
            drop("#display", file("a.jpg"));
            assertEquals("Pay Attention!", dialog.getHeaderText());
            assertEquals(List.of("a.jpg"), namesOnDisk());
            assertEquals(List.of(), rows());
            assertEquals("1", text("#countTF"));
        });
    }

    @Test
    void stripReplacesEachRunOfOtherCharactersOrDeletesItWhenCancelled() throws Exception {
        fx(() -> {
            answerDialog(ButtonType.OK, "_");
            file("a_b.txt");
            drop("#stripLabel", file("my  file(1).txt"), file("a b.txt"));
            assertEquals("-", dialogDefault);
            answerDialog(ButtonType.CANCEL, null);
            drop("#stripLabel", file("old  copy(2).txt"));
            assertEquals(List.of("a b.txt", "a_b.txt", "my_file_1_.txt", "oldcopy2.txt"), namesOnDisk());
            assertEquals(List.of("my  file(1).txt -> my_file_1_.txt", "old  copy(2).txt -> oldcopy2.txt"), rows());
        });
    }

    @Test
    void minusStopsAtOneAndBothReadATypedNumber() throws Exception {
        fx(() -> {
            click("#minusBTN");
            assertEquals("1", text("#countTF"));
            type("#countTF", "5");
            click("#plusBTN");
            assertEquals("6", text("#countTF"));
            type("#countTF", "3");
            click("#minusBTN");
            assertEquals("2", text("#countTF"));
        });
    }

    @Test
    void clearEmptiesTableAndFieldsAndRestartsTheCounter() throws Exception {
        fx(() -> {
            type("#prefixTF", "P");
            type("#nameTF", "Trip");
            type("#suffixTF", "S");
            drop("#display", file("a.jpg"));
            click("#clearBTN");
            assertEquals(List.of("", "", "", "1"),
                    List.of(text("#prefixTF"), text("#nameTF"), text("#suffixTF"), text("#countTF")));
            assertEquals(List.of(), rows());
            type("#nameTF", "Day");
            drop("#display", file("b.jpg"));
            assertEquals(List.of("Day 01.jpg", "P Trip 01 S.jpg"), namesOnDisk());
        });
    }

    private File file(String name) throws Exception {
        // Files.createFile fails if the name already exists, so each name can be created only once
        // per test.
        return Files.createFile(dir.resolve(name)).toFile();
    }

    private List<String> namesOnDisk() throws Exception {
        // Sorted so assertions don't depend on directory order; try-with-resources closes the
        // listing stream.
        try (var names = Files.list(dir)) {
            return names.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    @SuppressWarnings("unchecked")
    private TableView<FileName> table() {
        return (TableView<FileName>) scene.lookup("#tableView");
    }

    private List<String> rows() {
        // The expected "old -> new" strings come from FileName.toString.
        return table().getItems().stream().map(FileName::toString).collect(Collectors.toList());
    }

    private String text(String id) {
        return ((TextField) scene.lookup(id)).getText();
    }

    /**
     * Sets the text directly, so property listeners see it but no key events are fired.
     */
    private void type(String id, String text) {
        ((TextField) scene.lookup(id)).setText(text);
    }

    private void click(String id) {
        ((Button) scene.lookup(id)).fire();
    }

    /**
     * The mocked Dragboard always reports the given files and COPY, and the node serves as source,
     * target and gesture source. The event is fired synchronously and returned so callers can read
     * the transfer mode the handler accepted.
     */
    private DragEvent dragEvent(String id, EventType<DragEvent> type, File... files) {
        Dragboard db = mock(Dragboard.class);
        when(db.hasFiles()).thenReturn(true);
        when(db.getFiles()).thenReturn(List.of(files));
        when(db.getTransferModes()).thenReturn(Set.of(TransferMode.COPY));
        Node target = scene.lookup(id);
        DragEvent event = new DragEvent(target, target, type, db, 0, 0, 0, 0, TransferMode.COPY, null, target, null);
        Event.fireEvent(target, event);
        return event;
    }

    private void drop(String id, File... files) {
        // Sends only DRAG_DROPPED and skips DRAG_OVER.
        dragEvent(id, DragEvent.DRAG_DROPPED, files);
    }

    // Called before a drop, this runs inside the dialog's showAndWait: it types the input, if any,
    // and presses the button. Where no dialog shows, dialog stays null.
    private void answerDialog(ButtonType button, String input) {
        // Reset so a test can tell whether any dialog took the answer.
        dialog = null;
        Platform.runLater(() -> {
            // orElseThrow fails if no dialog window is open when this queued runnable finally
            // runs.
            DialogPane pane = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot())
                    .filter(r -> r instanceof DialogPane).findFirst().orElseThrow();
            // Looked up by style class; a plain alert has no text field, so dialogDefault then
            // keeps its old value.
            TextField field = (TextField) pane.lookup(".text-field");
            if (field != null) {
                dialogDefault = field.getText();
                if (input != null) {
                    field.setText(input);
                }
            }
            // Stored before the button is pressed, so the test can read the pane after the dialog
            // has closed.
            dialog = pane;
            ((Button) pane.lookupButton(button)).fire();
        });
    }

    /**
     * get rethrows a failed assertion, wrapped in ExecutionException, so the JUnit test fails. It
     * throws TimeoutException after 30 seconds, for example when a dialog waits with no answer
     * queued.
     */
    private static void fx(FxBody body) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            body.run();
            return null;
        });
        Platform.runLater(task);
        task.get(30, TimeUnit.SECONDS);
    }
}
