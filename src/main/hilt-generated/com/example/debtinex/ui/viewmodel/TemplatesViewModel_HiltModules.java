/*
 * Adds TemplatesViewModel to two maps keyed by its class: the ViewModel map through an abstract
 * binding, and a Boolean map that holds true as a marker.
 */
package com.example.debtinex.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TemplatesViewModel_HiltModules {
  private TemplatesViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * LazyClassKey keys the entry by class name rather than by the Class object itself, and both
     * modules must use the same key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TemplatesViewModel.class)
    public abstract ViewModel binds(TemplatesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TemplatesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
