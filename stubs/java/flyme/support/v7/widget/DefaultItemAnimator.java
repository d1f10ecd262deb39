// Stand-in for the maker's SDK class flyme.support.v7.widget.DefaultItemAnimator, written from the app's callers.
package flyme.support.v7.widget;

public class DefaultItemAnimator extends android.support.v7.widget.DefaultItemAnimator {
}
