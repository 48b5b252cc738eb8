/*
 * Hosts the main screen. It inflates the view binding, draws edge to edge and shows the app name
 * with a version label. It then pads views so that content clears the system bars.
 */
package com.dorreza.pigobeta

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.dorreza.pigobeta.databinding.ActivityMainBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.root)
        binding.tvMainVersion.text = "${getString(R.string.app_name)} by ACME [0.0.9.3]"
        // The top, left and right insets pad the root, but the bottom inset goes to the version
        // bar so that bar sits above the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0)
            // 4dp in pixels, so a density of 2.75 gives 11 after toInt truncates.
            val dp4 = (4 * resources.displayMetrics.density).toInt()
            binding.flMainVersionBar.setPadding(
                binding.flMainVersionBar.paddingLeft,
                dp4,
                binding.flMainVersionBar.paddingRight,
                systemBars.bottom + dp4
            )
            insets
        }
    }
}
