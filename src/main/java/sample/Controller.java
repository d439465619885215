/*
 * Drives a JavaFX window with four tabs: a three-image getting-started slideshow, a firmware
 * update page, an about page and a communication test. A KpdpController and a Firmware are created
 * together on the first visit to the update or communication tab. Their connect, disconnect,
 * connecting and changed callbacks refresh the tri-state labels and re-evaluate whether the
 * load-firmware button is enabled. The communication test resets its labels, reads device data
 * from the controller, asks for a serial number when it has none, and sends an HTTP GET whose
 * reply sets the server label. Handlers that dereference kpdpController or firmware need that lazy
 * initialization to have run first, and setStage supplies the owner used by the dialogs.
 */
package sample;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.kohler.visual.TriStateLabel;
import com.kohler.visual.TriStateLabelState;

import controller.Firmware;
import controller.KpdpController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.controlsfx.dialog.Dialogs;

public class Controller implements Initializable {
    /**
     * Set to true only at the end of initKpdpController, so tab switches create the controller and
     * firmware once.
     */
    boolean kpdpEngineStarted = false;
    boolean usbDeviceConnectionStatus = false;
    /**
     * Filled by the connect callback or by updateKpdpParameters, or typed in by the user; an empty
     * value makes the communication test prompt for it.
     */
    String deviceSerialNumber = "";
    String deviceServerName = "";
    boolean deviceNetworkConnectionEstablished = false;
    /**
     * Written by updateInternetConnectionStatus and read afterwards by
     * updateDeviceServerConnectionStatus to pick the server label state.
     */
    boolean deviceServerConnectionDetected = false;
    String deviceServerStatusMessage = "";
    /**
     * Suffix appended to the usbCommunication label text: " (Connecting...)" while connecting, and
     * empty once connected or disconnected.
     */
    String deviceUsbStatusMessage = "Not connected";

    @FXML
    private TabPane viewTabs;

    @FXML
    private Label aboutVersion;
    @FXML
    private Label copyrightYearLabel;
    @FXML
    private Button chooseFirmwareBtn;
    @FXML
    private TextField firmwareLocationTextField;
    @FXML
    private Button loadFirmwareBtn;
    @FXML
    private Label selectedFirmwareVersion;
    @FXML
    private Label reconnectMessage;
    @FXML
    private Label firmwareVersion;
    @FXML
    private Label msgComplete;
    @FXML
    private TextArea txtLog;

    //Tri Value Fields
    @FXML
    private TriStateLabel connectLaptopToController;
    @FXML
    private TriStateLabel selectFirmware;
    @FXML
    private TriStateLabel firmwareUpgrade;
    @FXML
    private TriStateLabel compatibleFirmware;
    @FXML
    private TriStateLabel firmwareUpdatedSuccessfully;
    @FXML
    private TriStateLabel updateFirmware;
    @FXML
    private TriStateLabel usbCommunication;

    //Connectivity test tab
    @FXML
    private TextArea deviceSummary;

    @FXML
    private TriStateLabel internetCommunication;
    @FXML
    private TriStateLabel gensetServerCommunication;

    @FXML
    private HBox imgContainer;

    @FXML
    private Tab updateFirmwareTab;

    @FXML
    private Button nextBtn;

    private KpdpController kpdpController;
    /**
     * Number of slide widths the image strip is currently shifted left, kept between 0 and 2 by
     * startAnimation.
     */
    private int imageCount = 0;
    /**
     * Distance in pixels that each slide step moves the strip, and the unit resetAnimation
     * multiplies to undo the shifts.
     */
    private final double IMG_WIDTH = 715;

    private Firmware firmware;

    private Stage stage;

    //Main Functions executed by the app
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
        //On start up, disable load firmware button
        loadFirmwareBtn.setDisable(shouldDisableLoadFirmwareButton());

        // Each image is read from the classpath under /assets, so a missing resource fails here at
        // start-up.
        ImageView pic1 = new ImageView(new Image(this.getClass().getResourceAsStream("/assets/pic1.png")));
        ImageView pic2 = new ImageView(new Image(this.getClass().getResourceAsStream("/assets/pic2.png")));
        ImageView pic3 = new ImageView(new Image(this.getClass().getResourceAsStream("/assets/pic3.png")));

        // The three images sit side by side in the HBox, and the slideshow moves the whole box
        // sideways rather than swapping its children.
        imgContainer.getChildren().addAll(pic1, pic2, pic3);

    }

    @FXML
    private void onPlay(Event event) {
        // Advances one slide, or leaves the slideshow once the last image is showing.
        startAnimation(imgContainer);
    }


    /**
     * Moves the strip back by every step taken, e.g. imageCount 2 gives a shift of 2 * 715 = 1430
     * pixels to the right, bringing the first image back into view.
     */
    private void resetAnimation(HBox hbox) {
        nextBtn.setDisable(false);

        if (imageCount > 0) {
            // A 1 ms duration makes the return look instant instead of scrolling back through the
            // images.
            TranslateTransition trans = new TranslateTransition(Duration.seconds(0.001), hbox);
            trans.setByX(imageCount * IMG_WIDTH);
            trans.setInterpolator(Interpolator.EASE_BOTH);

            trans.play();

            // Zeroed only after the shift back, so a later reset with nothing to undo moves
            // nothing.
            imageCount = 0;
        }
    }

    /**
     * The Next button is disabled for one second, the same length as the slide, so a quick second
     * click cannot start a new translation while one is still moving.
     */
    private void startAnimation(HBox hbox) {
        if (imageCount < 2) {
            nextBtn.setDisable(true);
            Timeline animation = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    nextBtn.setDisable(false);
                }
            }));

            animation.setCycleCount(1);
            animation.play();

            // Incremented before the check below, so the second step (imageCount 0 to 1 to 2) both
            // moves the strip and relabels the button "Finish".
            imageCount++;
            TranslateTransition trans = new TranslateTransition(Duration.seconds(1), hbox);
            trans.setByX(-IMG_WIDTH);
            trans.setInterpolator(Interpolator.EASE_BOTH);

            trans.play();

            if (imageCount == 2) {
                nextBtn.setText("Finish");
            }
        }else{
            // Reached on the click after "Finish": imageCount is already 2, so the user is sent to
            // the firmware update tab instead.
            viewTabs.getSelectionModel().select(updateFirmwareTab);
        }
    }

    //Tab selection
    @FXML
    private void onTabSelectionChange(Event event) {
        // The handler gets the tab itself as the event source and dispatches on its fx:id, acting
        // only when that tab has become selected.
        Tab tab = (Tab) event.getSource();
        if (tab.isSelected() && "gettingStarted".equals(tab.getId())){
            nextBtn.setText("Next>");
            // Returning to the slideshow restores the "Next>" label that "Finish" replaced and
            // rewinds the strip to the first image.
            resetAnimation(imgContainer);
        } else if (tab.isSelected() && "updateFirmware".equals(tab.getId())) {
            //Allow controller to try to connect after viewing tab
            if (!kpdpEngineStarted) {
                // Opening either the update tab or the communication tab starts the controller
                // engine. The flag keeps later visits from replacing the existing controller and
                // its callbacks.
                initKpdpController();
                System.out.println("Initializing KPDP Controller... ");
            }
            System.out.println(tab.getText());
        } else if (tab.isSelected() && "about".equals(tab.getId())) {
            initAboutTab();
        } else if (tab.isSelected() && "communicationTest".equals(tab.getId())) {
            if (!kpdpEngineStarted) {
                initKpdpController();
                System.out.println("Initializing KPDP Controller... ");
            }
            System.out.println("Communication Test");
        }
    }

    @FXML
    private void onStartCommunicationTest(MouseEvent event) {
        // The steps run in order because each one reads fields the one before it set. When
        // connected, updateUsbConnectionStatus already fills the fields and summary. The summary
        // is rebuilt after the serial prompt so that a typed-in number appears, and the server
        // label step reads the flag that the HTTP call writes.
        resetTest();

        //See if USB is connected
        updateUsbConnectionStatus();

        //Get serial number, server name and network status from controller
        updateKpdpParameters();

        //Ask the user for the serial number if the controller gave none
        updateDeviceSerialNumber();

        //Build the device summary in the device summary text area
        deviceSummary.setText(buildDeviceSummaryText(deviceSerialNumber, deviceServerName, Boolean.toString(deviceNetworkConnectionEstablished)));

        //Perform restful call to the Genset Server to determine if the device is currently talking to the server.
        updateInternetConnectionStatus(deviceSerialNumber);

        //Determine the device's connection status
        updateDeviceServerConnectionStatus();
    }

    @FXML
    private void onLoadFirmware(MouseEvent event) {
        // Read before the update starts, because the update can change the mode. The flag is true
        // only when the controller reports it is not in bootloader mode.
        boolean reconnectMayFail = Boolean.FALSE.equals(kpdpController.isBootloaderMode());
        msgComplete.setVisible(false);

        System.out.print("Button Action for loadFirmwareBtn");
        // Re-evaluated straight away so that the button state follows the controller's updating
        // flag, which is one of the conditions for disabling it.
        loadFirmwareBtn.setDisable(shouldDisableLoadFirmwareButton());

        updateFirmware.setState(TriStateLabelState.SUCCESS);

        //Update firmware on the controller
        kpdpController.updateFirmware(firmware.getData(), new EventHandler() {
            @Override
            public void handle(Event event) {
                firmwareUpdatedSuccessfully.setState(TriStateLabelState.SUCCESS);
                txtLog.appendText("\nFirmware Updated Successfully");
            }
        });

        // When the controller started outside bootloader mode, a background thread waits 10
        // seconds. If the device is still not in bootloader mode, it asks the user to replug the
        // USB cable.
        if(reconnectMayFail){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        // An interruption only cuts the wait short; the mode check still runs
                        // afterwards.
                        e.printStackTrace();
                    }

                    // The check and the dialog are posted to the JavaFX application thread,
                    // because JavaFX controls may only be touched on that thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (!kpdpController.isBootloaderMode()) {
                                Dialogs.create()
                                        .owner(stage)
                                        .title("USB Controller Disconnected")
                                        .message("Please disconnect then reconnect the USB cable from your laptop to your genset controller to complete the firmware update")
                                        .showInformation();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The detected proxy selector is installed as the JVM-wide default before the request is made.
     * The base URL comes from the genset.server system property, falling back to the built-in
     * address. The serial number is form-encoded, so "AB 12" is sent as "AB+12".
     */
    private void updateInternetConnectionStatus(String serialNumber) {
        //Perform a GET call on Genset Server to verify the genset is connected/disconnected.
        ProxySelector proxySelector = getProxySelector();
        ProxySelector.setDefault(proxySelector);
        CloseableHttpClient httpClient = null;

        try {
            String apiUrl = System.getProperty("genset.server", "https://api.genset-vendor.example") + "/krm/v1/devices/commtest?device="
                    + URLEncoder.encode(serialNumber, "UTF-8");
            httpClient = buildHttpClient(proxySelector);

            HttpGet request = new HttpGet(apiUrl);

            HttpResponse response = httpClient.execute(request);
            String webResponse = dumpContent(response);
            // Any response body containing the text "true" anywhere counts as connected, e.g.
            // {"connected":true}.
            deviceServerConnectionDetected = webResponse.contains("true");
            System.out.println(deviceServerConnectionDetected);
        } catch (IOException ex) {
            //if go here means webpage not valid connectivity issue
            internetCommunication.setState(TriStateLabelState.FAIL);
            deviceServerConnectionDetected = false;
            // Returning here skips the SUCCESS line below, though the finally block still closes
            // the client first.
            return;
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        // reached only if the request succeeded
        internetCommunication.setState(TriStateLabelState.SUCCESS);
    }

    //Initialization Methods
    private void initAboutTab() {
        // Reads Implementation-Version from the jar manifest; when the classes are not run from a
        // jar that carries one, the label shows "Version: null".
        String implementationVersion = this.getClass().getPackage().getImplementationVersion();
        aboutVersion.setText("Version: " + implementationVersion);

        // The year is read from the system clock each time the tab is opened.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        copyrightYearLabel.setText(year + " Acme Generator Works");
    }

    private void resetFirmwareTriStates() {
        selectFirmware.setState(TriStateLabelState.NOT_SET);
        firmwareUpgrade.setState(TriStateLabelState.NOT_SET);
        compatibleFirmware.setState(TriStateLabelState.NOT_SET);
        connectLaptopToController.setState(TriStateLabelState.NOT_SET);
        updateFirmware.setState(TriStateLabelState.NOT_SET);
        firmwareUpdatedSuccessfully.setState(TriStateLabelState.NOT_SET);
    }

    /**
     * Creates the controller and firmware together and wires every callback. Each callback ends by
     * recomputing whether the load-firmware button is enabled, because each one changes an input
     * to that decision.
     */
    private void initKpdpController() {
        kpdpController = new KpdpController();
        firmware = new Firmware();
        kpdpController.setOnConnect(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                System.out.print(kpdpController.getProductId());
                // Device data is cached here so that the communication test can use it without
                // asking the controller again.
                deviceSerialNumber = kpdpController.getSerialNumber();
                deviceServerName = kpdpController.getServerName();
                deviceNetworkConnectionEstablished = kpdpController.getNetworkConnectionEstablished();
                deviceUsbStatusMessage = "";
                usbCommunication.setText("USB connected to genset controller" + deviceUsbStatusMessage);
                reconnectMessage.setVisible(false);
                // This label text is the installed version that shouldDisableLoadFirmwareButton
                // parses as major.minor.build.
                firmwareVersion.setText(kpdpController.getVersion());
                // Hands the connected device to the firmware object, which the compatibility
                // result reported back through its changed callback depends on.
                firmware.setTargetDevice(kpdpController.getDevice());
                loadFirmwareBtn.setDisable(shouldDisableLoadFirmwareButton());
                connectLaptopToController.setText("Controller connected to laptop with USB-A to USB mini-B cable");
                connectLaptopToController.setState(TriStateLabelState.SUCCESS);
            }
        });

        kpdpController.setOnDisconnect(new EventHandler() {
            @Override
            public void handle(Event event) {
                deviceUsbStatusMessage = "";
                usbCommunication.setText("USB connected to genset controller" + deviceUsbStatusMessage);

                txtLog.appendText("\nPlease connect your laptop to the generator controller with a USB A to USB mini-B cable");
                //Clear Firmware TargetDevice
                firmware.setTargetDevice(null);
                loadFirmwareBtn.setDisable(shouldDisableLoadFirmwareButton());
                connectLaptopToController.setState(TriStateLabelState.FAIL);
                connectLaptopToController.setText("Controller connected to laptop with USB-A to USB mini-B cable");
            }
        });

        kpdpController.setOnConnecting(new EventHandler() {
            @Override
            public void handle(Event event) {
                deviceUsbStatusMessage = " (Connecting...)";
                usbCommunication.setText("USB connected to genset controller" + deviceUsbStatusMessage);
                // Puts the connection step back to neutral until the connect or disconnect
                // callback settles it.
                connectLaptopToController.setState(TriStateLabelState.NOT_SET);
                connectLaptopToController.setText("Controller connecting to laptop...");
                txtLog.appendText("\nConnecting controller...");
                loadFirmwareBtn.setDisable(shouldDisableLoadFirmwareButton());
            }
        });

        firmware.setOnChanged(new EventHandler() {
            @Override
            public void handle(Event event) {
                //Update label fields on page

                firmwareLocationTextField.setText(firmware.getFileFullPath());
                selectedFirmwareVersion.setText(firmware.getVersion());

                // A positive value means the check is still running and leaves the label
                // unchanged. Zero means compatible, and any negative value means incompatible.
                // Only zero can enable the load button.
                int compatibility = firmware.getCompatibility();
                if (compatibility > 0) {
                    txtLog.appendText("\nChecking controller firmware compatibility...");
                } else if (0 == compatibility) {
                    txtLog.appendText("\nSelected firmware is compatible with controller");
                    compatibleFirmware.setState(TriStateLabelState.SUCCESS);
                } else {
                    txtLog.appendText("\nSelected firmware file is not compatible with controller - please choose a different one");
                    compatibleFirmware.setState(TriStateLabelState.FAIL);
                }

                loadFirmwareBtn.setDisable(shouldDisableLoadFirmwareButton());
            }
        });

        kpdpEngineStarted = true;
    }

    @FXML
    private void onChooseFirmware(MouseEvent event) {
        // The dialog has no owner window and lists only .bin files; on cancel it returns null and
        // nothing changes.
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Choose Firmware");

        //Set extension filter
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("BIN files (*.bin)", "*.bin");
        fileChooser.getExtensionFilters().add(extFilter);

        //Show open file dialog
        File file = fileChooser.showOpenDialog(null);

        if (file != null) {
            System.out.println("You chose to open this file: " + file.getPath());
            // Needs firmware to exist, which is only true after initKpdpController has run.
            firmware.setFileFullPath(file.getPath());
            selectFirmware.setState(TriStateLabelState.SUCCESS);
        }
    }

    /**
     * Sets the firmwareUpgrade label and returns whether loading is blocked. A device in
     * bootloader mode skips the version check. Otherwise equal versions count as an upgrade,
     * because only a strictly newer installed version blocks it. Any exception, such as a null
     * controller or device or a malformed version, counts as "not an upgrade". For example, at
     * start-up the null controller throws, so the label shows FAIL and the method returns true.
     */
    private Boolean shouldDisableLoadFirmwareButton() {
        Boolean selectedFirmwareIsNotUpgrade;
        try {
            if (kpdpController.getDevice().isBootloader()) {
                selectedFirmwareIsNotUpgrade = false;
            } else {
                selectedFirmwareIsNotUpgrade = version1GreaterThanVersion2(firmwareVersion.getText(), selectedFirmwareVersion.getText());
            }
        } catch (Exception ex) {
            selectedFirmwareIsNotUpgrade = true;
        }

        if (selectedFirmwareIsNotUpgrade) {
            firmwareUpgrade.setState(TriStateLabelState.FAIL);
        } else {
            firmwareUpgrade.setState(TriStateLabelState.SUCCESS);
        }

        // The null checks come before the calls that dereference the same objects, which the
        // short-circuit || depends on. The path text must be longer than 7 characters, and the
        // compatibility code must be exactly 0.
        return kpdpController == null ||
                firmware == null ||
                "TBD".equals(selectedFirmwareVersion.getText()) ||
                "TBD".equals(firmwareVersion.getText()) ||
                firmwareLocationTextField.getText() == null ||
                firmwareLocationTextField.getText().length() <= 7 ||
                firmware.getCompatibility() != 0 ||
                kpdpController.getIsUpdatingFirmware() ||
                selectedFirmwareIsNotUpgrade;
    }

    /**
     * Compares only the first three dot-separated parts as integers and ignores any further parts.
     * For example, "2.10.0" against "2.9.5" finds 2 equal and then 10 > 9, returning true. Fewer
     * than three parts throws here, and a non-numeric part throws NumberFormatException.
     */
    private Boolean version1GreaterThanVersion2(String version1, String version2) throws Exception {

        String[] version1Values = version1.split("\\.");
        String[] version2Values = version2.split("\\.");

        if (version1Values.length < 3
                || version2Values.length < 3) {
            throw new Exception("string1: " + version1 +
                    " or string2: " + version2 +
                    " did not follow the expected major.minor.build naming convention");
        }

        for (int i = 0; i < 3; i++) {
            int val1 = Integer.parseInt(version1Values[i]);
            int val2 = Integer.parseInt(version2Values[i]);

            if (val1 > val2) {
                return true;
            } else if (val1 < val2) {
                return false;
            }
        }

        // All three parts are equal, so the first version is not greater.
        return false;
    }

    //Server Connectivity Methods
    private ProxySelector getProxySelector() {
        // Uses the proxy-vole default search strategies; buildHttpClient falls back to a plain
        // client when the result is null.
        ProxySearch pSearch = ProxySearch.getDefaultProxySearch();
        return pSearch.getProxySelector();
    }

    private void updateUsbConnectionStatus() {
        TriStateLabelState state;
        if (kpdpController.getIsConnected()) {
            state = TriStateLabelState.SUCCESS;
            // When connected, refreshes the cached device fields and shows them in the summary
            // straight away.
            updateKpdpParameters();

            //Build the device summary in the deviceSummary text area
            deviceSummary.setText(buildDeviceSummaryText(deviceSerialNumber, deviceServerName, Boolean.toString(deviceNetworkConnectionEstablished)));
        } else {
            state = TriStateLabelState.FAIL;
            // When disconnected, clears the summary and the other two labels before this one is
            // set to FAIL.
            resetTest();
        }

        usbCommunication.setState(state);
    }

    private void updateDeviceServerConnectionStatus() {
        TriStateLabelState state = deviceServerConnectionDetected ? TriStateLabelState.SUCCESS : TriStateLabelState.FAIL;
        gensetServerCommunication.setState(state);
    }

    /**
     * Returns the body joined with CRLF after each line, or an empty string for a null response. A
     * read error is printed and whatever was read so far is returned.
     */
    private String dumpContent(HttpResponse response) {
        if (response == null) {
            return "";
        }

        System.out.println("Web Request...");
        String content = "";
        try {
            BufferedReader br =
                    new BufferedReader(new InputStreamReader((response.getEntity().getContent())));

            String input;

            while ((input = br.readLine()) != null) {
                content += input + "\r\n";
            }

            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    private void resetTest() {
        // Shows the summary labels with empty values and puts all three test labels back to not
        // set.
        deviceSummary.setText(buildDeviceSummaryText("", "", ""));
        usbCommunication.setState(TriStateLabelState.NOT_SET);
        internetCommunication.setState(TriStateLabelState.NOT_SET);
        gensetServerCommunication.setState(TriStateLabelState.NOT_SET);
    }

    /**
     * For example ("123", "srv", "true") gives "Serial Number: 123", "Server Name: srv" and
     * "Network Connection Established:true" on three CRLF-separated lines.
     */
    private String buildDeviceSummaryText(String serialNumber, String serverName, String networkConnectionEstablished) {
        return "Serial Number: " + serialNumber +
                "\r\nServer Name: " + serverName +
                "\r\nNetwork Connection Established:" + networkConnectionEstablished;
    }

    private CloseableHttpClient buildHttpClient(ProxySelector proxySelector) {
        CloseableHttpClient httpClient;
        // With a selector, routes are resolved through it, so the request follows the detected
        // proxy settings; otherwise the library default client is used.
        if (proxySelector != null) {
            SystemDefaultRoutePlanner routePlanner = new SystemDefaultRoutePlanner(proxySelector);
            httpClient = HttpClients.custom().setRoutePlanner(routePlanner).build();
        } else {
            httpClient = HttpClients.createDefault();
        }
        return httpClient;
    }

    private String getSerialNumberByDialog() {
        String gensetSN = "";

        Optional<String> response = Dialogs.create()
                .owner(stage)
                .title("Input Serial Number")
                .masthead("Require Genset Serial Number to test server connection")
                .message("Please enter your genset serial number:")
                .showTextInput();

        // Cancelling the dialog yields an empty Optional, so the empty string is returned and the
        // request is sent with an empty device parameter.
        if (response.isPresent()) {
            gensetSN = response.get();
        }

        return gensetSN;
    }

    /**
     * Stores the window used as owner for the dialogs; until this is called the owner is null.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    private void updateDeviceSerialNumber() {
        // Prompts only when no serial number is known. A typed value stays in the field until
        // updateKpdpParameters next overwrites it.
        if (deviceSerialNumber.length() < 1) {
            deviceSerialNumber = getSerialNumberByDialog();
        }
    }

    /**
     * Copies the serial number, server name and network status from a connected controller. When
     * not connected, it clears them to empty and false so that stale values are not shown.
     */
    private void updateKpdpParameters() {
        if (kpdpController.getIsConnected()) {
            deviceSerialNumber = kpdpController.getSerialNumber();
            deviceServerName = kpdpController.getServerName();
            deviceNetworkConnectionEstablished = kpdpController.getNetworkConnectionEstablished();
        } else {
            deviceSerialNumber = "";
            deviceServerName = "";
            deviceNetworkConnectionEstablished = false;
        }
    }
}
