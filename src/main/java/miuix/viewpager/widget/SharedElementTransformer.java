package miuix.viewpager.widget;

/**
 * Observes page changes of a ViewPager.
 */
public class SharedElementTransformer implements OnPageChangeListener {
}
