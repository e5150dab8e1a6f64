/*
 * Decides whether a video codec type at a given width and height fits a size limit declared in the
 * device's system media codec XML. isSupported hands the request to scanSystemXml, which reads the
 * vendor file or falls back to the general one and walks it with a pull parser. Each MediaCodec
 * element whose type matches goes to parseMediaCodec, which passes Limit children to parseLimit
 * and skips other children with skipElement. parseLimit records the limits in the static maxWidth
 * and maxHeight fields and sets the static found flag, which stops both parsing loops; since this
 * state is static, all calls share it.
 */
package com.player.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.player.util.PLMath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Locale;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CodecSupport {
    private static final String TAG = CodecSupport.class.getSimpleName();
    /**
     * Gates only the error log in probeDecoder.
     */
    static public boolean debug = false;

    /**
     * For example, "video/avc" at 1280x720 is true only if a matching MediaCodec entry has a size
     * Limit whose max is at least 1280 wide and 720 high.
     */
    static public boolean isSupported(String codec_type, int w, int h){
        return scanSystemXml(codec_type, w, h);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean checkCapabilities(String codec_type, int w, int h) {
        MediaFormat fmt = MediaFormat.createVideoFormat(codec_type, w, h);
        MediaCodecInfo.CodecCapabilities codecCapabilities = new MediaCodecInfo.CodecCapabilities();
        return codecCapabilities.isFormatSupported(fmt);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static boolean probeDecoder(String codec_type, int w, int h) {
        MediaFormat fmt = MediaFormat.createVideoFormat(codec_type, w, h);
        boolean can_create = false;
        try {
            // Success means a decoder was created and configured and reports a non-empty name;
            // only IOException is caught, so other exceptions from create or configure propagate.
            MediaCodec decoder = MediaCodec.createDecoderByType(codec_type);
            decoder.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if(!TextUtils.isEmpty(decoder.getName()))
                can_create = true;
        } catch (IOException e) {
            if(debug)
                Log.e(TAG, TextUtils.isEmpty(e.getMessage())?"":e.getMessage());
        }

        return can_create;
    }

    // We don't use namespaces
    private static final String ns = null;
    /**
     * Set by parseLimit and read by both parsing loops to stop early.
     */
    private static boolean found = false;
    private static boolean scanSystemXml(String codec_type, int w, int h) {
        InputStream in = null;
        // Must be reset because it is static; a true value left from an earlier call would end the
        // loop below before anything is parsed.
        found = false;
        String xml_file_path = "/system/etc/media_codecs_vendor.xml";
        File file = new File(xml_file_path);
        try {
            in  = new FileInputStream(file);
        }catch (Exception e){

        }
        // Falls back to the general codec list when the vendor file cannot be opened.
        if(in == null){
            xml_file_path = "/system/etc/media_codecs.xml";
            File fallbackFile = new File(xml_file_path);
            try {
                in  = new FileInputStream(fallbackFile);
            }catch (Exception e){

            }
        }

        if(in == null){
            Log.e("GetHardcodeInfo","system file can't find!");
            return false;
        }else {
            Scanner scanner = new Scanner(in, "UTF-8");
            // The "\\A" delimiter makes next() return the whole stream as one token; an empty file
            // makes next() throw, outside the try below.
            String txt = scanner.useDelimiter("\\A").next();
            scanner.close();
            Log.i("HardDecoderFile", txt);
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // the stream was consumed and closed by the scanner, so parse the text read from it
                parser.setInput(new StringReader(txt));
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT && !found){
                    // getName is null for non-tag events, which the literal-first equals check
                    // tolerates.
                    String name = parser.getName();

                    switch (eventType){
                        case XmlPullParser.START_TAG:
                            if ("MediaCodec".equals(name)) {
                                parseMediaCodec(parser, codec_type, w, h);
                            }
                            break;
                        default:
                            break;
                    }

                    eventType = parser.next();
                }
            } catch (Exception e) {
            }
        }
        // Any parse failure ends the loop early, and found keeps whatever value it had reached.
        return found;
    }

    private static void parseMediaCodec(XmlPullParser parser, String codec_type, int w, int h) {
        try {
            parser.require(XmlPullParser.START_TAG, ns, "MediaCodec");
            String codec_type_s = parser.getAttributeValue(null, "type");
            // Non-matching entries are not skipped here; the outer loop then steps through their
            // children, which it ignores because they are not MediaCodec tags.
            if (codec_type.equals(codec_type_s)) {
                // Children are consumed whole, so the first END_TAG seen here is the MediaCodec's
                // own.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;
                    if (found)
                        return;
                    String tag = parser.getName();
                    if (tag.equals("Limit")) {
                        parseLimit(parser, w, h);
                    } else {
                        skipElement(parser);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static int maxWidth;
    private static int maxHeight;
    /**
     * A Limit without a name attribute throws NullPointerException, which the catches in
     * parseMediaCodec do not handle, so it ends the scan in scanSystemXml.
     */
    private static void parseLimit(XmlPullParser parser, int w, int h) throws XmlPullParserException, IOException {
        String limitName = parser.getAttributeValue(null, "name");
        if (limitName.equals("size")) {
            String sizeStr = parser.getAttributeValue(null, "max");
            // For a max of "1920x1088", maxWidth becomes 1920 and maxHeight 1088, so a 1280x720
            // request sets found; a cast truncates any fraction.
            if(sizeStr.contains("x")){
                String[] sizes = sizeStr.split("x");
                try {
                    maxWidth = (int) PLMath.string2Float(sizes[0]);
                    maxHeight = (int) PLMath.string2Float(sizes[1]);
                } catch (ParseException e) {
                    // keeps the previous limits
                }
                if(w<=maxWidth && h <= maxHeight)
                    found = true;
                Log.i("GetHardcodeInfo", String.format(Locale.US, "size:   wwwwwwww= %d,hhhhh =%d", maxWidth, maxHeight));
            }else throw new IllegalArgumentException("String " + sizeStr + " does not contain x");
            // Advances to the first END_TAG, the Limit's own when it has no child elements.
            parser.require(XmlPullParser.START_TAG, ns, "Limit");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
            }
        } else {
            skipElement(parser);
        }
    }

    /**
     * Counts nesting depth: for <Quirk><A/></Quirk>, A's start raises it to 2, A's end drops it to
     * 1, and Quirk's end drops it to 0, leaving the parser on the skipped element's end tag.
     */
    private static void skipElement(XmlPullParser parser) {
        try {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
