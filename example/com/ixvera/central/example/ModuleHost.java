package com.ixvera.central.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays the APICloud engine for the modules, reading the script that -Dscript names.
 * mvn -q test -Dtest=ModuleHost -Dscript=example/volume.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleHost {
    @Test
    public void run() throws Exception {
        Engine engine = new Engine(System.out);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            engine.exec(line);
        }
        engine.finish();
    }
}
