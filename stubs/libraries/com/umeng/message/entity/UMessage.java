// Stand-in for Umeng push UMessage (not the real library): a received push message.
package com.umeng.message.entity;

public class UMessage {
}
