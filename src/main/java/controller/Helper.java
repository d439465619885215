package controller;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Helper {

  // the file's bytes, null when it can't be read
  public static byte[] read(String path) {
    try {
      // The whole file is read into memory, and an empty file gives a zero-length array.
      return Files.readAllBytes(Paths.get(path));
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
