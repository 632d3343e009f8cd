/*
 * Registers DebtsViewModel in Hilt's view model maps: KeyModule maps its lazy class key to true,
 * and BindsModule maps the same key to the view model as a ViewModel.
 */
package com.example.debtinex.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DebtsViewModel_HiltModules {
  private DebtsViewModel_HiltModules() {
  }

  // Registers the view model class as a key in Hilt's view model map.
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DebtsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger supplies the value from the DebtsViewModel binding, so no body is written.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DebtsViewModel.class)
    public abstract ViewModel binds(DebtsViewModel vm);
  }
}
