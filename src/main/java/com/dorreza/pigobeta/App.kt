/*
 * Application class that makes Hilt generate and host the app-wide dependency graph.
 */
package com.dorreza.pigobeta

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App: Hilt_App()
