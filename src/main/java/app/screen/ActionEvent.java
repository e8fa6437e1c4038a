/*
 * Marker event that DialogWindow and PopupFrame handle as a button action.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Event;

public class ActionEvent extends Event {
}
