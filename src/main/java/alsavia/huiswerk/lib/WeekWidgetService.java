/*
 * Service that hands a HomeworkWidgetFactory, built with the application context and the binding
 * intent, to a collection widget to fill its rows.
 */
package alsavia.huiswerk.lib;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WeekWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return (new HomeworkWidgetFactory(getApplicationContext(), intent));
    }
}
