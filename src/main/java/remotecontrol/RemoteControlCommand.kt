/*
 * Models one remote-control key event as the pressed key plus whether it is a long press or a
 * release. Each of the 29 keys carries the string code used on the wire, and fromCode turns a
 * received code back into a key.
 */
package remotecontrol

data class RemoteControlCommand(
  val command: Key,
  val cmdType: CommandType,
) {
  enum class Key(val commandCode: String) {
    GO_LEFT("go_left"),
    GO_UP("go_up"),
    GO_RIGHT("go_right"),
    GO_DOWN("go_down"),
    PLAY_PAUSE("play_pause"),
    BACKWARD("backward"),
    FORWARD("forward"),
    STOP("stop"),
    RECORD("record"),
    KEYBOARD_1("key_1"),
    KEYBOARD_2("key_2"),
    KEYBOARD_3("key_3"),
    KEYBOARD_4("key_4"),
    KEYBOARD_5("key_5"),
    KEYBOARD_6("key_6"),
    KEYBOARD_7("key_7"),
    KEYBOARD_8("key_8"),
    KEYBOARD_9("key_9"),
    KEYBOARD_0("key_0"),
    VOLUME_LESS("vol_down"),
    VOLUME_MORE("vol_up"),
    VOLUME_MUTE("mute"),
    OK("ok"),
    BACK("back"),
    POWER("power"),
    HOME("home"),
    OPTION("option"),
    DELETE("delete"),
    CHANNEL_UP("channel_up"),
    CHANNEL_DOWN("channel_down"),
    ;

    val isChannelKey: Boolean
      get() = this == CHANNEL_UP || this == CHANNEL_DOWN

    companion object {
      fun fromCode(code: String): Key? {
        // This is a linear scan over all keys. The codes are all distinct, so at most one key
        // matches, and an unknown code yields null rather than throwing.
        return values().firstOrNull { it.commandCode == code }
      }
    }
  }

  enum class CommandType {
    LONG_PRESS,
    RELEASE,
  }
}
