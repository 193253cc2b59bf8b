/*
 * Sends the typed user name and password to the login endpoint. When the answer succeeds, it saves
 * the returned user through SPUtil and closes the page. A wait dialog is shown before the request,
 * and the request's observer is built with a CompositeDisposable that is disposed in onDestroy.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.UserEntity;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;
import com.garvotec.eggplant.util.SPUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Sign-in with a user name and password; the user the server answers with is stored and the page
 * closes. A refusal is toasted and the page stays.
 */
public class LoginActivity extends AppCompatActivity {
    @BindView(R.id.etUsername)
    EditText mEtUsername;
    @BindView(R.id.etPassword)
    EditText mEtPassword;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnLogin)
    void onClickLogin() {
        WaitHelper.show(this);
        // The user name is trimmed of surrounding whitespace, but the password is sent as typed,
        // so leading or trailing spaces in it count.
        Http.getInstance().login(mEtUsername.getText().toString().trim(), mEtPassword.getText().toString(),
                ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<UserEntity>>() {
                    @Override
                    public void success(Result<UserEntity> data) {
                        // The user is stored first; finish then returns to whichever screen
                        // started the login.
                        SPUtil.saveUser(data.getData());
                        finish();
                    }
                }, true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the login subscription if the page closes before the answer comes.
        disposables.dispose();
    }
}
