/*
 * Calls each Share entry point and checks the JSON answer Unity receives for it. A successful
 * answer has flag 0, the share's source, and a message describing what was passed. When an image
 * is involved, the tests compare only the message's prefix. Image shares get real PNG or JPEG
 * files written with ImageIO. A path to a file that does not exist must produce only the Exception
 * message and never a further callback.
 */
package com.ixtefen.sdkunity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtevan.android.ARAPI;
import com.obtevan.android.UnityHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Gives each test its own folder for image files, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        UnityHost.start();
        SdkUnity.SetLog(true, true);
        new SdkUnity().init(ARAPI.MetaDataGarenaAppId, "key", "push-key", false, false);
    }

    private static String last(String method) {
        List<String> sent = UnityHost.sent("GarenaMSDK", method);
        assertFalse(method + " not sent", sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    /** The message (what the share stand-in says it was given) of the last result for method. */
    private static String shared(String method, String source) {
        JsonObject result = JsonParser.parseString(last(method)).getAsJsonObject();
        assertEquals(0, result.get("flag").getAsInt());
        assertEquals(source, result.get("source").getAsString());
        return result.get("message").getAsString();
    }

    /** A real image file of that format, written outside Android. */
    private String image(String format) throws Exception {
        File file = folder.newFile("shot." + format);
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF0000);
        assertTrue(ImageIO.write(image, format, file));
        return file.getPath();
    }

    @Test
    public void sendGameToSessionSendsJpegOrReportsMissingFile() throws Exception {
        // The PNG input is expected to go out as image/jpeg; the text after the type is not
        // checked.
        Share.SendGameToSession(1, "title", "desc", "ext", "action", "media", image("png"), 80);
        assertTrue(shared("SendGameToSessionCallback", "session.game").startsWith("scene 1: title, image/jpeg "));

        // A missing file sends the exception with its path and no callback, so the callback count
        // stays at 1.
        Share.SendGameToSession(1, "title", "desc", "ext", "action", "media", missing(), 80);
        assertTrue(last("SendGameToSessionException").contains("none.png"));
        assertEquals(1, UnityHost.sent("GarenaMSDK", "SendGameToSessionCallback").size());
    }

    /**
     * The file is never created, so this path points at nothing in the folder.
     */
    private String missing() {
        return new File(folder.getRoot(), "none.png").getPath();
    }

    @Test
    public void shareToFacebookSendsJpegOrReportsMissingFile() throws Exception {
        // With an empty second link only the first appears; a non-empty one is appended after " +
        // ".
        Share.ShareToFacebook("name", "caption", "desc", "http://a", image("jpg"), 90, "");
        assertTrue(shared("ShareToFacebookCallback", "facebook.share").startsWith("name: http://a, image/jpeg "));
        Share.ShareToFacebook("name", "caption", "desc", "http://a", image("png"), 90, "http://b");
        assertTrue(shared("ShareToFacebookCallback", "facebook.share").startsWith("name: http://a + http://b, image/jpeg "));

        Share.ShareToFacebook("name", "caption", "desc", "http://a", missing(), 90, "");
        assertTrue(last("ShareToFacebookException").contains("none.png"));
        // Two successful shares, and none added by the missing file.
        assertEquals(2, UnityHost.sent("GarenaMSDK", "ShareToFacebookCallback").size());
    }

    @Test
    public void shareToVKontakteWithAndWithoutImage() throws Exception {
        Share.ShareToVKontakte("hello", "http://a", image("png"), 70);
        assertTrue(shared("ShareToVkCallback", "vk.share").startsWith("hello http://a, image/jpeg "));
        // An empty image path is not an error: the share goes out with "no image".
        Share.ShareToVKontakte("hello", "http://a", "", 70);
        assertEquals("hello http://a, no image", shared("ShareToVkCallback", "vk.share"));
    }

    @Test
    public void linkMediaAndRequestSharesAnswerUnity() {
        Share.SendMediaToSession(2, "source", "ext", "clip");
        assertEquals("scene 2: clip", shared("SendMediaToSessionCallback", "session.media"));
        Share.SendLinkToSession(2, "source", "title", "desc", "caption", "ext", "http://a");
        // The link callback carries its text in desc rather than message, so it is read directly
        // instead of through shared.
        JsonObject ret = JsonParser.parseString(last("SendLinkToSessionCallback")).getAsJsonObject();
        assertEquals("session.link", ret.get("source").getAsString());
        assertEquals("scene 2: title http://a", ret.get("desc").getAsString());
        Share.SendLinkToFacebook("name", "caption", "desc", "http://a", "");
        assertEquals("name: http://a", shared("SendLinkToFacebookCallback", "facebook.link"));
        Share.SendLinkToFacebook("name", "caption", "desc", "http://a", "http://b");
        assertEquals("name: http://a + http://b", shared("SendLinkToFacebookCallback", "facebook.link"));
        Share.SendRequestInvitationToFacebook("title", "come");
        assertEquals("title: come", shared("SendRequestInvitationToFacebookCallback", "facebook.invite"));
        // The expected message is built from the user id 42 and the title.
        Share.SendGameRequestToFacebookUser(42L, "title", "gift", "send");
        assertEquals("send to 42: title", shared("SendGameRequestToFacebookUserCallback", "facebook.request"));
    }
}
