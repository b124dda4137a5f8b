/*
 * Holds the chat screen's shared state as static fields that other classes read and write
 * directly: MainActivity flips soundEnabled and audioEnabled from its buttons, ChatHelper clears
 * editSending before each send, and MainActivity's navigation checks speechRunning. Two lookup
 * methods turn an avatar index into a drawable resource ID. The class also carries fixed option
 * strings, a save path and two arrays of opaque strings. Because everything is static, the values
 * last for the whole process and every screen sees the same copy.
 */
package com.melvito.page.main;

import com.melvito.PandaChatRobot.R;

// ===== 聊天信息配置信息统一管理
public class ChatConfig {
    public static boolean speechRunning = false;
    public static boolean pending = false;
    /**
     * Toggled by the sound button in MainActivity and handed to ChatController.setSoundEnabled; it
     * starts true, so feedback is on at launch.
     */
    public static boolean soundEnabled = true; // 是否开启声音反馈
    /**
     * Inverted on each checkbox tap, after which the checkbox is set from this value, so this flag
     * rather than the view decides the checked state.
     */
    public static boolean audioEnabled = true; // 语音回复勾选状态
    /**
     * Reset to false by ChatHelper.sendMessage just before the text goes to ChatController.
     */
    public static boolean editSending = false;
    public static int selectedIndex = 0;

    public static String savePath = "/DCIM/soye360/";
    public static String rewardImageName = "RewardImage";

    public static String optionZero = "0";
    public static String optionOne = "1";
    public static String optionTwo = "2";
    public static String optionThree = "3";
    public static String optionFour = "4";

    public static String emptyText = "";

    public static String[] messageList;

    // 机器人头像资源
    public static int robotIconRes(int index) {
        // Indexes 0 to 13 each map to a robot avatar drawable. Any other index, negatives
        // included, falls through to default and returns 0, which Android treats as the null
        // resource ID.
        int iconResID = 0;
        switch (index) {
            case 0:
                iconResID = R.drawable.icon_robot;
                break;
            case 1:
                iconResID = R.drawable.icon_robot_1;
                break;
            case 2:
                iconResID = R.drawable.icon_robot_2;
                break;
            case 3:
                iconResID = R.drawable.icon_robot_3;
                break;
            case 4:
                iconResID = R.drawable.icon_robot_4;
                break;
            case 5:
                iconResID = R.drawable.icon_robot_5;
                break;
            case 6:
                iconResID = R.drawable.icon_robot_6;
                break;
            case 7:
                iconResID = R.drawable.icon_robot_7;
                break;
            case 8:
                iconResID = R.drawable.icon_robot_8;
                break;
            case 9:
                iconResID = R.drawable.icon_robot_9;
                break;
            case 10:
                iconResID = R.drawable.icon_robot_10;
                break;
            case 11:
                iconResID = R.drawable.icon_robot_11;
                break;
            case 12:
                iconResID = R.drawable.icon_robot_12;
                break;
            case 13:
                iconResID = R.drawable.icon_robot_13;
                break;
            default:
                break;
        }

        return iconResID;
    }

    // 我的icon样式
    public static int myIconRes(int index) {
        // Does the same lookup for the user's avatar but over a shorter range: 0 to 8 give
        // drawables. Index 9 or 13, which are valid for robotIconRes, return 0 here.
        int iconResID = 0;
        switch (index) {
            case 0:
                iconResID = R.drawable.icon_my;
                break;
            case 1:
                iconResID = R.drawable.icon_my_1;
                break;
            case 2:
                iconResID = R.drawable.icon_my_2;
                break;
            case 3:
                iconResID = R.drawable.icon_my_3;
                break;
            case 4:
                iconResID = R.drawable.icon_my_4;
                break;
            case 5:
                iconResID = R.drawable.icon_my_5;
                break;
            case 6:
                iconResID = R.drawable.icon_my_6;
                break;
            case 7:
                iconResID = R.drawable.icon_my_7;
                break;
            case 8:
                iconResID = R.drawable.icon_my_8;
                break;
            default:
                break;
        }

        return iconResID;
    }

    /**
     * Kept as opaque strings; nothing in this class reads or decodes them.
     */
    public static String[] encryptedKeys = {
            "Q8WrjPVkJ1+zmks5sR9/iteM/t7781XAMatt1bzdpkeaNhpUibMTItl54460 OrL5oSaCuX280Lv1W/eJfVUMXRoQkBG6f/3trMkXJyjJAuy36yKC5st+22Oi /WYfWWeooeief7c1HyQfLw7kE1PV9g==",
            ""};

    public static String[] encryptedSecrets = {
            "mKVINnpnDyjQ+pI34d5yrFOKMi/LiIO4fet2F1cRNFW8mjnMW0FZif5uDxHix0eL8sAptK10pgBVQRe7iGSaKEtAtiShIeCvdM8lr0TaW8U=",
            "UDYszbWmWywCOgU9ic3SbZr/4SrIoM7nHEBKicAmLfn/HFHBHIvycX5gl9daS06A7PdUOz4EJuacRE2qHfZWMDoZ9xur9DOFWkaca4uBMoErxnzbYW0VFfT+I33whQ964j2ADzC3HJayO9yBQNohRumg841WaTbioWw/+olgHS4=",
            "1CWxdgmpR58BwkOZx6sfFa75mwdrS4JCRx/e7HpT+SYSJeIbWvDC63OPHhPX G8qQH1bwfp8NVOfCVMNQmRYU2w==",
            "MoSYu1NjFlTXXyv9xVGK1KXoPJuv1X3Jk3X7+wvCa1LWWLmD1X2xfNJcW2p2 sQzOtv+3ycwQZXdVF+T+aULngkRXcqZWh385fTmXcIgzaZxmyow93Lv3fcwO 3geTHUqlBL5R1TIclIdCRwp83GjC6A=="};
}
