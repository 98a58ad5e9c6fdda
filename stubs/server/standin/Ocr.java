// Stands in for the OCR service the photo and screen-capture translations call (locate and
// recognize: the text of a Base64 JPEG with its positions), handing the work on to Debian's
// tesseract with its English data.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /apistore/idlocr/ocr, form fields detecttype=LocateRecognize, languagetype=CHN_ENG or ENG,
 * imagetype=1, image=Base64 JPEG (fromdevice and clientip are not read). Replies
 * {"errNum": 0, "errMsg": "success", "retData": [{"word": text of one line, "rect": {"left",
 * "top", "width", "height"}}]} in pixels of the image, lines in reading order, and no entries for
 * an image without text. A refused request gets HTTP 400 with {"errNum": 1, "errMsg": reason}.
 */
public final class Ocr {

    Ocr(StandInServer server) {
        server.route("POST", "/apistore/idlocr/ocr", this::ocr);
    }

    private Object ocr(Request request) throws Exception {
        check("LocateRecognize".equals(request.param("detecttype")), "detecttype not supported");
        String language = request.param("languagetype");
        check("CHN_ENG".equals(language) || "ENG".equals(language), "languagetype not supported");
        check("1".equals(request.param("imagetype")), "imagetype not supported");
        String image = request.param("image");
        check(image != null && !image.isEmpty(), "image missing");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            throw refuse("image is not Base64");
        }
        File file = File.createTempFile("ocr", ".jpg");
        try {
            Files.write(file.toPath(), bytes);
            Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = readAll(process.getInputStream());
            check(process.waitFor() == 0, "image format error");
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("errNum", 0);
            reply.put("errMsg", "success");
            reply.put("retData", lines(tsv));
            return reply;
        } finally {
            file.delete();
        }
    }

    /** One entry a text line: its words joined by spaces, and the line's box. */
    private static List<Map<String, Object>> lines(String tsv) {
        List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
        Map<String, Object> line = null;
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || c[0].equals("level")) {
                continue;
            }
            if (c[0].equals("4")) {
                Map<String, Object> rect = new LinkedHashMap<String, Object>();
                rect.put("left", Integer.parseInt(c[6]));
                rect.put("top", Integer.parseInt(c[7]));
                rect.put("width", Integer.parseInt(c[8]));
                rect.put("height", Integer.parseInt(c[9]));
                line = new LinkedHashMap<String, Object>();
                line.put("word", "");
                line.put("rect", rect);
                lines.add(line);
            } else if (c[0].equals("5") && line != null && !c[11].trim().isEmpty()) {
                String text = (String) line.get("word");
                line.put("word", text.isEmpty() ? c[11].trim() : text + " " + c[11].trim());
            }
        }
        lines.removeIf(l -> ((String) l.get("word")).isEmpty());
        return lines;
    }

    private static void check(boolean ok, String reason) {
        if (!ok) {
            throw refuse(reason);
        }
    }

    private static Reply refuse(String reason) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("errNum", 1);
        body.put("errMsg", reason);
        return Reply.json(400, body);
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
