/*
 * Ordinals double as strip positions and index OptionsAdapter's arrays.
 */
package indian.cricket.photo.frame.editor.options;

/**
 * The frame editor's options, in the order the options strip shows them.
 */
public enum OptionType {
    CAMERA, GALLERY, FRAME, FAVORITE, SHARE
}
