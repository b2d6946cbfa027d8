package com.selnotro.atwork.modules.aboutme.model;

/**
 * Kind of each AboutMeItem. ShortcutItem always uses SHORTCUT.
 */
public enum FunctionType {

    WALLET,      // 钱包
    DROPBOX,     // 云盘
    MAIL,        // 邮箱
    SETTING,     // 设置
    ABOUT,       // 关于
    SHORTCUT,
    CIRCLE,      // 工作圈
    VPN_OPEN,
    VPN_SETTING
}
