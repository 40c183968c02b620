package com.fennelin.game.sghhr;

/**
 * 游戏服务器列表中的一项。
 */
public class ServerInfo {
}
