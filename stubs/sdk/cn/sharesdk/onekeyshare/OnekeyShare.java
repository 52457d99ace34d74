// Stand-in for the ShareSDK one-key share dialog, written for this project.
// It keeps what the caller sets and hands title, text and url to Android's own share chooser on this device.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * These options are only stored and show never reads them, while ShareSDK's own panel uses
     * them, e.g. a set platform shares straight to it.
     */
    public void setSilent(boolean silent) { params.put("silent", silent); }
    public void setPlatform(String platform) { params.put("platform", platform); }
    public void setTheme(OnekeyShareTheme theme) { params.put("theme", theme); }
    public void setDialogMode() { params.put("dialogMode", true); }
    public void disableSSOWhenAuthorize() { params.put("disableSSO", true); }
    public void addHiddenPlatform(String platform) { params.put("hiddenPlatform", platform); }
    public void setTitle(String title) { params.put("title", title); }
    public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
    public void setText(String text) { params.put("text", text); }
    public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
    public void setUrl(String url) { params.put("url", url); }
    public void setComment(String comment) { params.put("comment", comment); }
    public void setSite(String site) { params.put("site", site); }
    public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }
    public void setVenueName(String venueName) { params.put("venueName", venueName); }
    public void setVenueDescription(String venueDescription) { params.put("venueDescription", venueDescription); }
    public void setShareFromQQAuthSupport(boolean support) { params.put("qqAuth", support); }

    /** 打开系统分享选择框 */
    public void show(Context context) {
        String title = (String) params.get("title");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, params.get("text") + " " + params.get("url"));
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
