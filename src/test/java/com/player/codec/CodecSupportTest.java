/*
 * Checks CodecSupport.isSupported against codec lists that each test writes under /system/etc as
 * media_codecs.xml and media_codecs_vendor.xml. The helpers build the MediaCodecs XML from small
 * fragments. After every test both files are deleted, along with the directories when this run
 * created them.
 */
package com.player.codec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecSupportTest {
    private static final File DIR = new File("/system/etc");
    private static final File GENERIC = new File(DIR, "media_codecs.xml");
    private static final File VENDOR = new File(DIR, "media_codecs_vendor.xml");
    /**
     * Captured once at class load, before any test calls mkdirs, so cleanup removes /system/etc
     * and /system only when they did not exist beforehand.
     */
    private static final boolean HAD_SYSTEM = new File("/system").exists();

    /**
     * Overwrites the file with the given MediaCodec elements inside a Decoders section; mkdirs
     * creates /system/etc first if it is absent.
     */
    private static void write(File file, String codecs) throws IOException {
        DIR.mkdirs();
        Files.writeString(file.toPath(), "<MediaCodecs><Decoders>" + codecs + "</Decoders></MediaCodecs>");
    }

    /**
     * Every codec shares the name OMX.x; only the type attribute and the nested Limit elements
     * vary.
     */
    private static String codec(String type, String limits) {
        return "<MediaCodec name=\"OMX.x\" type=\"" + type + "\">" + limits + "</MediaCodec>";
    }

    /**
     * A size Limit with a fixed min of 2x2 and a caller-chosen max written as WIDTHxHEIGHT.
     */
    private static String size(String max) {
        return "<Limit name=\"size\" min=\"2x2\" max=\"" + max + "\" />";
    }

    @After
    public void deleteLists() {
        GENERIC.delete();
        VENDOR.delete();
        if (!HAD_SYSTEM) {
            DIR.delete();
            // The parent is /system, and File.delete leaves a non-empty directory in place, so
            // other content there survives.
            DIR.getParentFile().delete();
        }
    }

    @Test
    public void isSupportedAnswersFromTheCodecList() throws IOException {
        // a codec without a type attribute is passed over
        write(GENERIC, "<MediaCodec name=\"OMX.y\"><Type name=\"video/mp4v-es\" /></MediaCodec>"
                + codec("video/avc", "<Limit name=\"alignment\" value=\"2x2\" />" + size("1920x1088"))
                + codec("video/hevc", size("4096x2176")));
        // a size Limit after another Limit is read
        assertTrue(CodecSupport.isSupported("video/avc", 1280, 720));
        // bounds are inclusive, and one side over is false right after a true answer
        assertTrue(CodecSupport.isSupported("video/hevc", 4096, 2176));
        assertFalse(CodecSupport.isSupported("video/hevc", 4096, 2177));
        // the type must match case and all
        assertFalse(CodecSupport.isSupported("VIDEO/AVC", 16, 16));

        // With no list file present, the answer is false rather than an exception.
        GENERIC.delete();
        assertFalse(CodecSupport.isSupported("video/avc", 16, 16));
    }

    @Test
    public void vendorListIsReadInPlaceOfTheGenericOne() throws IOException {
        write(GENERIC, codec("video/hevc", size("4096x2176")));
        write(VENDOR, codec("video/avc", size("1920x1088")));
        // 1080 fits under the vendor list's 1088, so this true comes from the vendor avc entry,
        // while hevc, listed only in the generic file, is then false.
        assertTrue(CodecSupport.isSupported("video/avc", 1920, 1080));
        assertFalse(CodecSupport.isSupported("video/hevc", 1920, 1080));
    }

    @Test
    public void maxTextIsParsedAsFloatsAndNeedsAnX() throws IOException {
        // A max width of 1000.0 is accepted, so the text on each side of x goes through float
        // parsing.
        write(GENERIC, codec("video/hevc", size("1000.0x500")));
        assertTrue(CodecSupport.isSupported("video/hevc", 1000, 500));
        assertFalse(CodecSupport.isSupported("video/hevc", 1001, 500));

        // a max without "x" ends the scan before the later entry is read
        write(GENERIC, codec("video/avc", size("1920")) + codec("video/avc", size("1920x1088")));
        // The second entry would allow 1280x720, yet the answer is false.
        assertFalse(CodecSupport.isSupported("video/avc", 1280, 720));
    }
}
