// Stand-in for LeanCloud ChatKit's LCIMConstants (with the app fork's YJK_* keys): the chat screen's Intent extra keys.
package cn.leancloud.chatkit.utils;

public class LCIMConstants {
  public static final String CONVERSATION_ID = "cn.leancloud.chatkit.conversation_id";
  public static final String YJK_SHOW_INVALID_TIP = "cn.leancloud.chatkit.yjk_show_invalid_tip";
  public static final String YJK_CAN_INPUT_MSG = "cn.leancloud.chatkit.yjk_can_input_msg";
}
