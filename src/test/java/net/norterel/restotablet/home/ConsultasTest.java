package net.norterel.restotablet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppSettings;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConsultasActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.reports.RptComissaoDoGarconActivity2;
import net.norterel.restotablet.reports.RptPosicaoDaMesaActivity;

/** Job 11's menu screen, reached from home: ConsultasActivity's buttons and its licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    private static ConsultasActivity open() {
        HomeSession.loggedIn(3, "MARIA", "2222", false);
        return Robolectric.buildActivity(ConsultasActivity.class,
                new Intent(HomeSession.context(), ConsultasActivity.class)).setup().get();
    }

    @Test
    public void licenceButtonShowsLicenceAndVersion() {
        ConsultasActivity consultas = open();

        consultas.findViewById(R.id.btnConsultasLicenca).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licença e Versão", shadowOf(dialog).getTitle().toString());
        // the stand-in refuses the licence, so no licensee name is known
        assertEquals("Licenciado para: \nVersão: 1.0", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void buttonsOpenReportsOrSayRestricted() {
        ConsultasActivity consultas = open();

        consultas.findViewById(R.id.btnConsultasPosicaoDaMesa).performClick();
        assertEquals(RptPosicaoDaMesaActivity.class.getName(),
                shadowOf(consultas).getNextStartedActivity().getComponent().getClassName());

        consultas.findViewById(R.id.btnConsultasComissaoGarcon).performClick();
        assertEquals(RptComissaoDoGarconActivity2.class.getName(),
                shadowOf(consultas).getNextStartedActivity().getComponent().getClassName());

        // the Settings screen's switch for the commission report, turned off
        AppSettings.setRelatorioExibirComissao(consultas, false);
        consultas.findViewById(R.id.btnConsultasComissaoGarcon).performClick();
        assertEquals("Informação restrita.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(consultas).getNextStartedActivity());

        consultas.findViewById(R.id.btnConsultasVoltar).performClick();
        assertTrue(consultas.isFinishing());
    }
}
