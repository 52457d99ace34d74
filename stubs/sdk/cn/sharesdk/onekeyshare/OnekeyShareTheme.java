// Stand-in for the ShareSDK one-key share theme, written for this project.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
