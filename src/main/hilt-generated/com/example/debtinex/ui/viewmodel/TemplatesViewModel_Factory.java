/*
 * Creates TemplatesViewModel instances from a single ExpenseTemplateRepository provider. create
 * wraps the provider, and get resolves it and delegates to newInstance, which calls the
 * constructor directly.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.repository.ExpenseTemplateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TemplatesViewModel_Factory implements Factory<TemplatesViewModel> {
  private final Provider<ExpenseTemplateRepository> repositoryProvider;

  public TemplatesViewModel_Factory(Provider<ExpenseTemplateRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * The repository is fetched on every call, so each get returns a new view model.
   */
  @Override
  public TemplatesViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static TemplatesViewModel_Factory create(
      Provider<ExpenseTemplateRepository> repositoryProvider) {
    return new TemplatesViewModel_Factory(repositoryProvider);
  }

  public static TemplatesViewModel newInstance(ExpenseTemplateRepository repository) {
    return new TemplatesViewModel(repository);
  }
}
