package com.hc.dt5x.sample10;

import com.hc.dt5x.base.ClasAppDataPara;
import com.hc.dt5x.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SampleScreenTest {
    private SampleRig rig;

    @After
    public void tearDown() throws Exception {
        if (rig != null) {
            rig.close();
        }
    }

    @Test
    public void connectsToTheDevice() throws Exception {
        rig = SampleRig.connected();
        assertEquals(rig.screen.getString(R.string.dev) + "0001" + rig.screen.getString(R.string.alreadCon), rig.status());
    }

    @Test
    public void samplesEachBlowIntoTheListAndThePile() throws Exception {
        rig = SampleRig.connected();
        ClasAppDataPara app = rig.app;
        rig.startSampling();
        rig.blow();
        rig.blow();
        assertEquals(2, rig.rows());
        String project = app.PilePara.strProjName, pileNo = app.PilePara.strPileNo;
        assertEquals(2, rig.pile(project, pileNo).iChuiNum);
        assertEquals(5608 + 2 * 4376, SampleRig.dtFile(project, pileNo).length());
        // the wave arrives as sent: the toe reflection lies where the app's sample rate puts it
        int toe = rig.device.toeIndex(app.PilePara.iSampHz * 1000) + app.PilePara.iSampHz / 2;
        assertTrue(app.ListChuiDatPara.get(0).iVDat[toe] < -5000);

        rig.click(R.id.dev_avg_wave_onoff);
        assertEquals(3, rig.rows());
        assertTrue(app.ListChuiDatPara.get(2).bAvgChuiFlag);
        rig.blow();
        rig.blow(); // at most three blows are kept, followed by their average
        assertEquals(4, rig.rows());
        assertTrue(app.ListChuiDatPara.get(3).bAvgChuiFlag);
        assertEquals(3, rig.pile(project, pileNo).iChuiNum);

        rig.click(R.id.btn_start);
        assertEquals(rig.screen.getString(R.string.choiceStop), rig.text(R.id.btn_start));
        rig.waitFor(() -> !rig.device.isSampling());
    }
}
