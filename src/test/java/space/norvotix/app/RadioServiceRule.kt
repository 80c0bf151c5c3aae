package space.norvotix.app

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaLibraryService
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Binds RadioMediaService in-process, as Android would when Home connects to it, and destroys it
 * after the test. Ordered before the rule that starts MainActivity.
 */
class RadioServiceRule : ExternalResource() {
    private lateinit var controller: ServiceController<RadioMediaService>
    val service: RadioMediaService get() = controller.get()

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val name = ComponentName(app, RadioMediaService::class.java)
        controller = Robolectric.buildService(RadioMediaService::class.java).create()
        val binder = service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(name))
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder)
    }

    override fun after() {
        controller.destroy()
    }
}
