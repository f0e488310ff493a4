/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit.vision.text). ML Kit (com.google.mlkit
 * text-recognition) is not served for this build, and its recogniser model runs only on Android
 * devices. The stand-in hands the picture on to Debian's tesseract (tesseract-ocr with
 * tesseract-ocr-deu): it writes the picture, turned upright, as a PNG, runs
 * `tesseract <png> - -l deu tsv` and gives tesseract's blocks, lines and words with their boxes,
 * in its reading order, as the Text. A failed run fails the task.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return image -> {
            try {
                return Tasks.forResult(recognise(image));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        };
    }

    private static Text recognise(InputImage image) throws IOException, InterruptedException {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
        }
        File png = File.createTempFile("ocr", ".png");
        List<String> rows;
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ProcessBuilder run = new ProcessBuilder("tesseract", png.getPath(), "-", "-l", "deu", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: tesseract's OpenMP threads only slow a busy host down.
            run.environment().put("OMP_THREAD_LIMIT", "1");
            Process tesseract = run.start();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(tesseract.getInputStream(), StandardCharsets.UTF_8))) {
                rows = in.lines().collect(Collectors.toList());
            }
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract failed (" + tesseract.exitValue() + ")");
            }
        } finally {
            png.delete();
        }
        // TSV columns: level page block paragraph line word left top width height confidence text;
        // level 2 is a block, 4 a line and 5 a word.
        Map<String, Rect> boxes = new HashMap<>();
        Map<String, Map<String, List<Text.Element>>> words = new LinkedHashMap<>();
        for (String row : rows) {
            String[] c = row.split("\t", 12);
            if (c.length < 12 || !c[0].matches("\\d")) {
                continue;
            }
            String block = c[1] + "." + c[2];
            String line = block + "." + c[3] + "." + c[4];
            int left = Integer.parseInt(c[6]);
            int top = Integer.parseInt(c[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
            if (c[0].equals("2")) {
                boxes.put(block, box);
            } else if (c[0].equals("4")) {
                boxes.put(line, box);
            } else if (c[0].equals("5") && !c[11].isBlank()) {
                words.computeIfAbsent(block, k -> new LinkedHashMap<>()).computeIfAbsent(line, k -> new ArrayList<>())
                        .add(new Text.Element(c[11].trim(), box));
            }
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<Text.Element>>> block : words.entrySet()) {
            List<Text.Line> lines = new ArrayList<>();
            for (Map.Entry<String, List<Text.Element>> line : block.getValue().entrySet()) {
                String text = line.getValue().stream().map(Text.Element::getText).collect(Collectors.joining(" "));
                lines.add(new Text.Line(text, boxes.get(line.getKey()), line.getValue()));
            }
            String text = lines.stream().map(Text.Line::getText).collect(Collectors.joining("\n"));
            blocks.add(new Text.TextBlock(text, boxes.get(block.getKey()), lines));
        }
        return new Text(blocks.stream().map(Text.TextBlock::getText).collect(Collectors.joining("\n")), blocks);
    }
}
