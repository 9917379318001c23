package unnamed;

import android.view.KeyEvent;

public class KeyMapper {

  public static final int[] keyCodes;
  public static final int[] altKeyCodes;
    
  static {
    // Indexed by Android KeyEvent key codes 0 to 84. A larger code throws
    // ArrayIndexOutOfBoundsException, and unlisted codes map to 0.
    keyCodes = new int[85];
    keyCodes[7] = '0';
    keyCodes[8] = '1';
    keyCodes[9] = '2';
    keyCodes[10] = '3';
    keyCodes[11] = '4';
    keyCodes[12] = '5';
    keyCodes[13] = '6';
    keyCodes[14] = '7';
    keyCodes[15] = '8';
    keyCodes[16] = '9';
    keyCodes[18] = '#';
    keyCodes[17] = '*';
    keyCodes[20] = -2; // d-pad down
    keyCodes[19] = -1; // d-pad up
    keyCodes[21] = -3; // d-pad left
    keyCodes[22] = -4; // d-pad right
    keyCodes[23] = -5; // d-pad centre
    
    // KEYCODE_A to KEYCODE_Z (29 to 54) map to lowercase letters: 29 + 68 = 97 ('a') and 54 + 68 =
    // 122 ('z').
    for (int i = 29; i <= 54; i++) {
      keyCodes[i] = i + 68;
    }
    
    keyCodes[4] = -9; // back
    keyCodes[82] = -8; // menu
    keyCodes[5] = -10; // call
    keyCodes[6] = -11; // end call
    keyCodes[66] = '\n';
    keyCodes[56] = '.';
    keyCodes[55] = ',';
    keyCodes[77] = '@';
    keyCodes[67] = 8; // delete
    keyCodes[62] = ' ';
    keyCodes[24] = -36; // volume up
    keyCodes[25] = -37; // volume down
    
    // '\0' and unlisted entries mean there is no alternate character. With Alt held, keys such as
    // the d-pad also return 0.
    altKeyCodes = new int[85];
    altKeyCodes[7] = ')';
    altKeyCodes[8] = '!';
    altKeyCodes[9] = '@';
    altKeyCodes[10] = '#';
    altKeyCodes[11] = '$';
    altKeyCodes[12] = '%';
    altKeyCodes[13] = '^';
    altKeyCodes[14] = '&';
    altKeyCodes[15] = '*';
    altKeyCodes[16] = '(';
    altKeyCodes[29] = '\0'; // a
    altKeyCodes[30] = ']'; // b
    altKeyCodes[31] = '\0'; // c
    altKeyCodes[32] = '\\'; // d
    altKeyCodes[33] = '_'; // e
    altKeyCodes[34] = '{'; // f
    altKeyCodes[35] = '}'; // g
    altKeyCodes[36] = ':'; // h
    altKeyCodes[37] = '-'; // i
    altKeyCodes[38] = ';'; // j
    altKeyCodes[39] = '\"'; // k
    altKeyCodes[40] = '\''; // l
    altKeyCodes[41] = '>'; // m
    altKeyCodes[42] = '<'; // n
    altKeyCodes[43] = '+'; // o
    altKeyCodes[44] = '='; // p
    altKeyCodes[45] = '\t'; // q
    altKeyCodes[46] = '\0'; // r
    altKeyCodes[47] = '|'; // s
    altKeyCodes[48] = '\0'; // t
    altKeyCodes[49] = '\0'; // u
    altKeyCodes[50] = '['; // v
    altKeyCodes[51] = '`'; // w
    altKeyCodes[52] = '\0'; // x
    altKeyCodes[53] = '\0'; // y
    altKeyCodes[54] = '\0'; // z
    altKeyCodes[56] = '/'; // .
    altKeyCodes[55] = '?'; // ,
    altKeyCodes[77] = '~'; // @
  }

  /**
   * Maps an Android key code to the game's key value, using the
   * alternate table while Alt is held.
   *
   * @param keyCode the Android key code of the event.
   */
  public static int getKeyCode(int keyCode, KeyEvent event) {
    // event must be non-null and keyCode must be below 85.
    if (event.isAltPressed()) {
      return altKeyCodes[keyCode];
    } else {
      return keyCodes[keyCode];
    }
  }
}
