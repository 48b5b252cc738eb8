/*
 * Shows nearby devices reported by the scan view model. As its flows emit, it updates the list,
 * the device count, the empty state and the scanner status text. It navigates to the device screen
 * once the connection state becomes CONNECTED. Tapping a list item asks the view model to connect
 * to that device. Scanning begins at view creation or from the refresh button, but only after the
 * permissions required for this API level are granted; any missing ones are requested first
 * through the launcher.
 */
package com.dorreza.pigobeta.ui.scan

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.databinding.FragmentScanBinding
import com.dorreza.pigobeta.service.device.transport.AbstractDeviceManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint(Fragment::class)
class ScanFragment : Hilt_ScanFragment() {

    private val scanVM: ScanVM by viewModels()
    private var _binding: FragmentScanBinding? = null
    /**
     * Throws if read before onCreateView has set the binding, so it must only be used while the
     * view exists.
     */
    private val binding get() = _binding!!

    // Permission Launcher
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.all { it.value }
        // all on an empty result map returns true, so a request that comes back with no entries
        // also starts a scan. This callback always calls startScan, even when the request came
        // from the refresh button.
        if (allGranted) {
            // Permissions granted, start scanning
            scanVM.startScan()
        } else {
            // Show message that permissions are required
            Snackbar.make(
                binding.root,
                getString(R.string.permission_required_for_scan),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentScanBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Adapter
        val adapter = ScanAdapter()
        // The clicked device item goes straight to the view model, and the connection observer
        // below reacts to the outcome.
        adapter.onItemClick = {
            scanVM.connect(it)
        }
        // RecyclerView
        binding.rvScan.adapter = adapter
        binding.rvScan.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        binding.btnScanRefresh.setOnClickListener {
            it.animate()
                .rotationBy(360f)
                .setDuration(450L)
                .start()
            restartScan()
        }

        // Collect device flow
        scanVM.deviceFlow?.asLiveData()?.observe(viewLifecycleOwner) {
            Log.d("SCAN_DEBUG", "SCAN RES $it")
            // A null emission leaves the list and labels exactly as they were.
            if (it == null) return@observe
            adapter.updateItems(it)
            binding.tvScanCount.text = formatDeviceCount(it.size)
            // An empty list shows the empty label, hides the RecyclerView and sets the count to "0
            // devices".
            binding.tvScanEmpty.isVisible = it.isEmpty()
            binding.rvScan.isVisible = it.isNotEmpty()
        }

        scanVM.scannerFlow?.asLiveData()?.observe(viewLifecycleOwner) {
            // Any state other than SCANNING is shown as "Paused".
            binding.tvScanStatus.text = if (it == AbstractDeviceManager.ScannerState.SCANNING) "Scanning" else "Paused"
        }

        scanVM.connectionFlow?.asLiveData()?.observe(viewLifecycleOwner) {
            // Only CONNECTED triggers navigation; every other connection state is ignored here.
            when (it.connection) {
                AbstractDeviceManager.ConnectionState.CONNECTED -> {
                    findNavController().navigate(R.id.mainDeviceFragment)
                }
                else -> {}
            }
        }

        // Check and request permissions before scanning
        checkPermissionsAndStartScan()
    }

    private fun getRequiredPermissions(): List<String> {
        val permissions = mutableListOf<String>()

        // API 31 and above needs the Bluetooth scan and connect permissions in addition to
        // location, while older versions need only the two location permissions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Android 12+ (API 31+)
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            // Android 11 and below
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        return permissions
    }

    private fun restartScan() {
        // Keeps only the permissions not yet granted, so the dialog asks for just those. If all
        // are granted, the list is empty and a restart happens directly.
        val missingPermissions = getRequiredPermissions().filter {
            ContextCompat.checkSelfPermission(
                requireContext(), it
            ) != PackageManager.PERMISSION_GRANTED
        }
        when {
            missingPermissions.isEmpty() -> {
                scanVM.restartScan()
            }
            else -> {
                requestPermissionLauncher.launch(missingPermissions.toTypedArray())
            }
        }
    }

    /**
     * Uses the same check as restartScan, but calls startScan instead, for the first scan when the
     * view is created.
     */
    private fun checkPermissionsAndStartScan() {
        val missingPermissions = getRequiredPermissions().filter {
            ContextCompat.checkSelfPermission(
                requireContext(), it
            ) != PackageManager.PERMISSION_GRANTED
        }

        when {
            missingPermissions.isEmpty() -> {
                // All permissions granted, start scanning
                scanVM.startScan()
            }
            else -> {
                // Request permissions
                requestPermissionLauncher.launch(missingPermissions.toTypedArray())
            }
        }
    }

    private fun formatDeviceCount(deviceCount: Int): String {
        val deviceLabel = if (deviceCount == 1) "device" else "devices"
        // For example, 1 gives "1 device" and 3 gives "3 devices". Locale.US keeps the digits in
        // ASCII whatever the device locale is.
        return String.format(Locale.US, "%d %s", deviceCount, deviceLabel)
    }
}
