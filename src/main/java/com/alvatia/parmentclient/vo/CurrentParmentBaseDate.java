package com.alvatia.parmentclient.vo;

/**
 * The parent's own data from api_get_user.do: the account's uid, nickName and portrait.
 */
public class CurrentParmentBaseDate extends CurrentAccountBaseDate {
}
