/*
 * Reads and writes whole text files in UTF-8 for the SDK's crash logging. Both methods catch every
 * exception and print it, so callers never see a failure. The write side gets no error, and the
 * read side only gets null.
 */
package com.sylavik.games.sdk.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    public static void writeFile(File file, String content) {
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter outputStream = null;
        try {
            Logger.debug("crash path:" + file.getAbsolutePath());
            // Creates a missing file; if creation fails it returns without writing.
            if (!file.exists() && !file.createNewFile()) {
                return;
            }
            // true opens in append mode, so each call adds to the end of the existing content.
            outputStream = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            bufferedWriter = new BufferedWriter(outputStream);
            bufferedWriter.write(content);
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered writer also closes the stream it wraps; the second close runs
            // in case the buffered writer was never built.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readFile(File file) {
        String fileContent = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(reader);
            String fileLine;
            StringBuilder builder = new StringBuilder();
            // readLine strips line breaks and none are re-added, so "a\nb" reads back as "ab".
            while ((fileLine = bufferedReader.readLine()) != null) {
                builder.append(fileLine);
            }
            fileContent = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null when opening or reading failed.
        return fileContent;
    }
}
