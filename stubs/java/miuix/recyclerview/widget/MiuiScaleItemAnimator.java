package miuix.recyclerview.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Stand-in for miuix's MiuiScaleItemAnimator (outside SDK, not served by any registry): the
 * androidx DefaultItemAnimator animates item adds, removes, moves and changes.
 */
public class MiuiScaleItemAnimator extends DefaultItemAnimator {
}
