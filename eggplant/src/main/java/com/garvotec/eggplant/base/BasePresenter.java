package com.garvotec.eggplant.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen's presenter: it holds the screen as its view and the requests it has running, which are
 * dropped when the screen goes.
 */
public abstract class BasePresenter<V> {
    protected V view;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        disposables.clear();
        view = null;
    }

    /**
     * The presenter a screen class names among its base's type arguments (as in
     * HistoryFragment extends BaseFragment&lt;HistoryPresenter&gt;), made and given the screen;
     * null when it names none.
     */
    @SuppressWarnings("unchecked")
    static <P extends BasePresenter> P create(Object screen, Class<?> base) {
        for (Class<?> c = screen.getClass(); c != base && c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && BasePresenter.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        P presenter = (P) ((Class<?>) arg).getDeclaredConstructor().newInstance();
                        presenter.attachView(screen);
                        return presenter;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }
}
