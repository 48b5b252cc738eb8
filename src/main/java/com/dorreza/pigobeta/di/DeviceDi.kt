/*
 * Gives Hilt app-wide singletons: one DeviceContainer built from the Application and one shared
 * CoroutineScope.
 */
package com.dorreza.pigobeta.di

import android.app.Application
import com.dorreza.pigobeta.service.device.DeviceContainer
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object DeviceDi {

    @Provides
    @Singleton
    fun provideContainer(application: Application): DeviceContainer {
        return DeviceContainer(application)
    }

    @Provides
    @Singleton
    fun provideCoroutineScope(): CoroutineScope {
        // The IO dispatcher suits blocking work, and SupervisorJob stops one failed child
        // coroutine from cancelling the scope's other children.
        return CoroutineScope(Dispatchers.IO + SupervisorJob())
    }
}
