/*
 * Drives the app interactively inside a Robolectric test. main runs the test class through JUnit
 * and turns its outcome into the process exit code. The single test starts the replacement server,
 * seeds the simulated device with two photos and a video, launches MainActivity2, then reads
 * commands from standard input. Each recognised command acts through AppHost, then calls idle(100)
 * and prints the screen again. The loop ends on quit or at end of input, and both paths stop the
 * server.
 */
package com.midadex.videoslide.support;

import com.midadex.videoslide.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import app.main.MainActivity2;

/**
 * Starts the app as its users do: the launcher icon opens MainActivity2 against the replacement
 * server. It prints the screen's texts, writes a screenshot (system property start.shot, default
 * target/start.png), then reads commands on standard input and prints the screen after each:
 * tap NAME_OR_TEXT[#N], hold NAME_OR_TEXT[#N], type ID_NAME TEXT, scroll ID_NAME, pick FOLDER/NAME,
 * back, wait MS, shot FILE, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.main", "com.midadex.videoslide"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner build the Android
        // environment, which calling run() directly would not do.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Gives 0 only when the test passed. An exception inside run(), such as a non-numeric wait
        // argument, gives 1 after its trace is printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("server: " + ReplacementServer.start());
        AppHost host = new AppHost();
        AppHost.installYouTube();
        DeviceMedia.register();
        DeviceMedia.photo("DCIM/Camera", "photo1.png");
        DeviceMedia.photo("DCIM/Camera", "photo2.png");
        DeviceMedia.video("Movies", "clip1.mp4", 640, 360, 8000);
        host.launch(MainActivity2.class);
        host.idle(1000);
        System.out.print(host.screen());
        File shot = new File(System.getProperty("start.shot", "target/start.png"));
        System.out.println("screenshot: " + host.screenshot(shot));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // The limit of 2 keeps spaces inside the argument, so tap Save all passes "Save all"
            // whole. A lone word gives an empty argument.
            String[] words = line.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            System.out.println("> " + line);
            switch (words[0]) {
                case "tap":
                    if (!host.tap(arg)) System.out.println("(nothing to tap: " + arg + ")");
                    break;
                case "hold":
                    if (!host.hold(arg)) System.out.println("(nothing to hold: " + arg + ")");
                    break;
                case "scroll":
                    if (!host.scroll(arg)) System.out.println("(nothing to scroll: " + arg + ")");
                    break;
                case "pick":
                    if (!host.pick(arg)) System.out.println("(no pick waiting, or no file: " + arg + ")");
                    break;
                case "type":
                    // Split again so that the first word names the field and the rest, spaces
                    // included, is the text. With no text, an empty string is passed.
                    String[] nameText = arg.split(" ", 2);
                    if (!host.type(nameText[0], nameText.length > 1 ? nameText[1] : "")) System.out.println("(no field: " + nameText[0] + ")");
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    // parseLong throws on an empty or non-numeric argument, which ends the whole
                    // session as a test failure.
                    host.pass(Long.parseLong(arg));
                    break;
                case "shot":
                    System.out.println("screenshot: " + host.screenshot(new File(arg)));
                    break;
                case "quit":
                    ReplacementServer.stop();
                    // Returns before the idle and screen print below, so the server is stopped
                    // here.
                    return;
                default:
                    System.out.println("(commands: tap, hold, type, scroll, pick, back, wait, shot, quit)");
                    // continue skips the idle and the screen print, so an unknown command prints
                    // only the help line.
                    continue;
            }
            host.idle(100);
            System.out.print(host.screen());
        }
        // Reached when standard input ends without a quit.
        ReplacementServer.stop();
    }
}
