/*
 * Routes app launch, running a data migration first when one is needed. The migration runs on the
 * IO scheduler, and its results arrive on the main thread. While it runs, a shared isWorking flag
 * shows the loading indicator and update texts. Every path ends in onMigrationResult, which opens
 * the main activity, opens the offline-too-long screen, or shows the splash and startup fragments.
 * The choice depends on the saved auth token, the last online time and whether the data was
 * migrated.
 */
package app.tfs.activity

import android.content.Intent
import android.os.Bundle
import app.tfs.R
import config.AppConfig
import config.TransitionConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import fragment.SplashFragment
import fragment.StartupFragment
import migration.MigrationChecker
import settings.AppSettings
import util.ErrorReporter
import util.applyText
import util.DimensionUtils
import databinding.ActivityStartupBinding

class ActivityStartup : BaseActivity() {

    private lateinit var binding: ActivityStartupBinding

    override val screenName: String
        get() = "ActivityStartup"

    override val fragmentContainerId: Int
        get() = R.id.fragmentContainerViewStartup

    override fun hasFullscreenStatusBar(): Boolean {
        // The status bar is full-screen only while a splash fragment is shown and the build has
        // one of the two transition flags. Otherwise the base rule applies.
        if (findFragment(R.id.fragmentContainerViewSplash) != null) {
            return TransitionConfig.IS_SOLO || TransitionConfig.IS_FAMILY_PLAYER
        }
        return super.hasFullscreenStatusBar()
    }

    /**
     * The navigation bar follows the same rule as the status bar.
     */
    override fun hasFullscreenNavigationBar(): Boolean {
        return hasFullscreenStatusBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStartupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Any part of the screen that sets the shared isWorking flag toggles this indicator.
        sharedViewModel().isWorking.observe(this) { working ->
            if (DimensionUtils.isTrue(working)) {
                binding.content.loadingIndicator.show()
            } else {
                binding.content.loadingIndicator.hide()
            }
        }

        val migration = MigrationChecker(this)
        if (migration.isMigrationNeeded()) {
            migration.migrate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Int> {
                    // Runs before the migration starts. It registers the disposable with the
                    // activity, turns on the indicator and sets the title, which uses the solo
                    // text when that flag is set.
                    public override fun onSubscribe(d: Disposable) {
                        addDisposable(d)

                        sharedViewModel().isWorking.value = true

                        var text = getString(R.string.updating_24six)
                        if (TransitionConfig.IS_SOLO) {
                            text = getString(R.string.updating_solo)
                        }

                        val textSubtext: String = getString(R.string.great_things_are_coming_your_way)

                        binding.content.title.applyText(text)
                        binding.content.subtitle.applyText(textSubtext)
                    }

                    // Clears the flag and texts before routing, because routing may finish this
                    // activity.
                    public override fun onSuccess(result: Int) {
                        sharedViewModel().isWorking.value = false

                        binding.content.title.applyText(null)
                        binding.content.subtitle.applyText(null)

                        onMigrationResult(result)
                    }

                    // A failed migration is reported and then routed with null, which is handled
                    // the same as no migration.
                    public override fun onError(e: Throwable) {
                        sharedViewModel().isWorking.value = false

                        binding.content.title.applyText(null)
                        binding.content.subtitle.applyText(null)

                        ErrorReporter.report("ActivityStartup", e)
                        onMigrationResult(null)
                    }
                })
        } else {
            onMigrationResult(null)
        }
    }

    private fun onMigrationResult(migrationResult: Int?) {
        // A missing intent or extra means the splash is shown.
        val skip = intent?.getBooleanExtra("skip_splash", false) ?: false
        val migrated = (migrationResult == MigrationChecker.RESULT_MIGRATED)

        // The main activity opens only when a token exists, a positive last online time is stored
        // and no migration happened. A migration always leads to the offline screen with
        // fromMigrationResult set, even when a token and an online time exist. A null result adds
        // no extra.
        if (AppSettings.authToken.get() != null || migrated) {
            if ((AppSettings.lastOnlineTime.get() ?: 0) > 0 && !migrated) {
                startActivity(
                    Intent(
                        this,
                        AppConfig.getMainActivityClass()
                    )
                        .also {
                            // Forwards all launch extras to the main activity.
                            if (null != intent) it.putExtras(intent)
                        }
                )
            } else {
                startActivity(
                    Intent(
                        this,
                        ActivityOfflineTooLong::class.java
                    ).also {
                        if (migrationResult != null) {
                            it.putExtra("fromMigrationResult", migrationResult)
                        }
                    }
                )
            }
            // Finishes so that Back does not return to this routing screen.
            finish()
        } else {
            // With no token and no migration, the startup fragment is always added, and the splash
            // goes on top unless skip_splash was passed.
            if (!skip) {
                replaceFragment(R.id.fragmentContainerViewSplash, SplashFragment())
            }
            replaceFragment(R.id.fragmentContainerViewStartup, StartupFragment())
        }
    }
}
